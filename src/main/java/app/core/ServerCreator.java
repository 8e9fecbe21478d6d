package app.core;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ServerCreator extends ServerListPanel implements Icons, Browsable {

    protected final ServerList store;
    private ArrayList addedEntries = null;

    public ServerCreator(AppContext app) {
        super(app);
        store = app.getConfigStore();

        ArrayList entries = store.getServers();

        int count = entries.size();
        if (count > 0) {
            FlaggedValue[] rows = new FlaggedValue[count];
            NewsServer entry;

            for (int i = 0; i < count; i++) {
                entry = (NewsServer) entries.get(i);
                rows[i] = createRow(entry);
            }

            model.setRows(rows);
            model.setSelected(0, true);
        }
        updateButtons();
    }

    public NewsServer getFirstAdded() {
        return (addedEntries != null && addedEntries.size() > 0) ?
            (NewsServer) addedEntries.get(0) : null;
    }

    protected FlaggedValue createRow(NewsServer entry) {
        FlaggedValue row = new FlaggedValue(
            new Object[model.getColumnCount()], entry);
        fillRow(row);
        return row;
    }

    protected void fillRow(FlaggedValue row) {
        NewsServer entry = (NewsServer) row.getExtra();
        Object[] cells = row.getValues();

        String nickname = entry.getNickname();
        cells[0] = TextUtils.isEmpty(nickname) ? entry.getName()
            : nickname + " (" + entry.getName() + ')';
        cells[1] = usageLabel(entry);
        cells[2] = bundle.format((long) entry.getConnectionLimit());
        cells[3] = bundle.format((long) entry.getPriority());
        cells[4] = entry.getIcon();

        model.updateRow(row);
    }

    private String usageLabel(NewsServer entry) {
        if (entry.isUseForHeaders()) {
            return entry.isUseForArticles() ?
                (entry.isUseForFills() ? messages.get("dialog.server_config.label.usage_ha")
                    : messages.get("dialog.server_config.label.usage_hal"))
                : messages.get("dialog.server_config.label.usage_head");
        } else return (entry.isUseForArticles() && entry.isUseForFills()) ?
            messages.get("dialog.server_config.label.usage_art") : null;
    }

    @Override
    protected void updateButtons() {
        int count = model.getSelectedCount();
        editButton.setEnabled(count > 0);
        removeButton.setEnabled(count == 1);
    }

    @Override
    protected void addServer() {
        ServerEditDialog panel = new ServerEditDialog(app);
        ComponentDialog dlg = new ComponentDialog(panel);
        dlg.showDialog(this);

        NewsServer entry = panel.getServer();
        if (entry != null) {
            FlaggedValue row = createRow(entry);
            model.addRow(row);

            model.fireTableDataChanged();
            model.setRowSelected(row, true);

            if (addedEntries == null)
                addedEntries = new ArrayList(4);

            addedEntries.add(entry);
        }
    }

    @Override
    protected void editServer() {
        int index = model.getSelectedIndex();
        if (index == -1) return;

        FlaggedValue row = model.getRow(index);
        NewsServer entry = (NewsServer) row.getExtra();

        ServerEditDialog panel = new ServerEditDialog(app, entry);
        ComponentDialog dlg = new ComponentDialog(panel);
        dlg.showDialog(this);
        if (dlg.getResult() == JOptionPane.OK_OPTION) {
            fillRow(row);
            model.removeRow(index);
        }
    }

    @Override
    protected void deleteServers() {
        int count = model.getSelectedCount();
        if (count == 0)
            return;

        Object[] args = { new Integer(count) };
        String message = bundle.format(messages,
            "dialog.server_config.message.conf_del", args);

        message = ComponentUtil.wrapMessage(message, this);
        String title = messages.get("dialog.shared.message.delete_title");

        if (JOptionPane.showConfirmDialog(this, message, title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            int[] indexes = model.getSelectedIndices();
            NewsServer entry;

            for (int i = indexes.length - 1; i >= 0; i--) {
                entry = (NewsServer) model.getRow(indexes[i]).getExtra();
                store.removeServer(entry);
                if (addedEntries != null) // holds just added ones
                    addedEntries.remove(entry);
            }

            model.removeRows(indexes);
            store.saveConfig();

            app.getExecutor().trimIdle();
        }

        updateButtons();
    }

    /* Browsable support */

    public String getTitle() {
        return messages.get("dialog.server_config.label.title");
    }

    public Component getView() {
        return this;
    }

    public boolean isActive() {
        return true;
    }

    public BundleLoader getSettings() {
        return bundle;
    }

    public NamedItemList[] getGroups() {
        return columnList;
    }
}
