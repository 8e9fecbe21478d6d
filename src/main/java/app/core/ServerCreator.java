/*
 * A panel that lists configured news servers in a table and lets the user add, edit and delete
 * them through dialogs. Each row carries its NewsServer as the extra value, and fillRow rebuilds
 * the row's cells from that server, so the constructor, add and edit all share it. Servers added
 * during this panel's life are tracked, so a caller can read the first one. A delete removes
 * servers from the store, saves the configuration once and calls trimIdle on the executor. onShow
 * keeps the buttons in step with the selection, and the panel also serves as a Browsable view.
 */
package app.core;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ServerCreator extends ServerListPanel implements Icons, Browsable {

    protected final ServerList store;
    /**
     * Servers added through onAdd, in the order they were added. It stays null until the first
     * add.
     */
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

            table.addRows(rows);
            // Selecting the first row before onShow makes the edit button start enabled when any
            // server exists.
            table.setRowSelected(0, true);
        }
        onShow();
    }

    /**
     * Returns null when nothing was added, or when every added server was deleted again.
     */
    public NewsServer getFirstAdded() {
        return (addedEntries != null && addedEntries.size() > 0) ?
            (NewsServer) addedEntries.get(0) : null;
    }

    protected FlaggedValue createRow(NewsServer entry) {
        // The cell array is sized to the column count. fillRow writes cells 0 to 4, so the table
        // needs at least five columns.
        FlaggedValue row = new FlaggedValue(
            new Object[table.getColumnCount()], entry);
        fillRow(row);
        return row;
    }

    protected void fillRow(FlaggedValue row) {
        NewsServer entry = (NewsServer) row.getExtra();
        Object[] cells = row.getValues();

        String nickname = entry.getNickname();
        // A server with nickname "Home" shows as "Home (host)". An empty nickname shows the host
        // name alone.
        cells[0] = TextUtils.isEmpty(nickname) ? entry.getName()
            : nickname + " (" + entry.getName() + ')';
        cells[1] = usageLabel(entry);
        cells[2] = settings.formatNumber((long) entry.getConnectionLimit());
        cells[3] = settings.formatNumber((long) entry.getPriority());
        cells[4] = entry.getIcon();

        table.repaintRow(row);
    }

    private String usageLabel(NewsServer entry) {
        // Headers, articles and fills give usage_ha. Headers and articles without fills give
        // usage_hal. Headers without articles give usage_head. Without headers, only articles plus
        // fills give usage_art; any other combination returns null and leaves the cell blank.
        if (entry.isUseForHeaders()) {
            return entry.isUseForArticles() ?
                (entry.isUseForFills() ? bundle.lookup("dialog.server_config.label.usage_ha")
                    : bundle.lookup("dialog.server_config.label.usage_hal"))
                : bundle.lookup("dialog.server_config.label.usage_head");
        } else return (entry.isUseForArticles() && entry.isUseForFills()) ?
            bundle.lookup("dialog.server_config.label.usage_art") : null;
    }

    @Override
    protected void onShow() {
        int count = table.getSelectedCount();
        editButton.setEnabled(count > 0);
        // Edit needs at least one selected row, and remove needs exactly one.
        removeButton.setEnabled(count == 1);
    }

    @Override
    protected void onAdd() {
        ServerEditDialog panel = new ServerEditDialog(context);
        ComponentDialog dlg = new ComponentDialog(panel);
        dlg.showDialog(this);

        NewsServer entry = panel.getServer();
        // A null server leaves the table and addedEntries unchanged.
        if (entry != null) {
            FlaggedValue row = createRow(entry);
            table.addRow(row);

            table.repaint();
            table.setRowSelected(row, true);

            if (addedEntries == null)
                addedEntries = new ArrayList(4);

            addedEntries.add(entry);
        }
    }

    @Override
    protected void onEdit() {
        // Editing acts only on the last selected row; -1 means no row is selected.
        int index = table.getLastSelectedIndex();
        if (index == -1) return;

        FlaggedValue row = table.getRow(index);
        NewsServer entry = (NewsServer) row.getExtra();

        ServerEditDialog panel = new ServerEditDialog(context, entry);
        ComponentDialog dlg = new ComponentDialog(panel);
        dlg.showDialog(this);
        // The dialog gets this same NewsServer object, so on OK the row is rebuilt from it. On
        // cancel the row is left as it was.
        if (dlg.getResult() == JOptionPane.OK_OPTION) {
            fillRow(row);
            table.repaintRow(index);
        }
    }

    @Override
    protected void onDelete() {
        int count = table.getSelectedCount();
        if (count == 0)
            return;

        // The selected count fills the placeholder in the confirmation message.
        Object[] args = { new Integer(count) };
        String message = settings.format(bundle,
            "dialog.server_config.message.conf_del", args);

        message = ComponentUtil.wrapMessage(message, this);
        String title = bundle.lookup("dialog.shared.message.delete_title");

        if (JOptionPane.showConfirmDialog(this, message, title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            int[] indexes = table.getSelectedIndices();
            NewsServer entry;

            for (int i = indexes.length - 1; i >= 0; i--) {
                entry = (NewsServer) table.getRow(indexes[i]).getExtra();
                store.removeServer(entry);
                // Dropping deleted servers here keeps getFirstAdded from returning a server that
                // is no longer in the store.
                if (addedEntries != null) // holds just added ones
                    addedEntries.remove(entry);
            }

            table.removeRows(indexes);
            // The configuration is saved once, after every selected server has been removed from
            // the store.
            store.saveConfig();

            context.getExecutor().trimIdle();
        }

        // The button states are refreshed whether or not the delete was confirmed.
        onShow();
    }

    /* Browsable support */

    public String getTitle() {
        return bundle.lookup("dialog.server_config.label.title");
    }

    public Component getView() {
        return this;
    }

    public boolean isActive() {
        return true;
    }

    public BundleLoader getSettings() {
        return settings;
    }

    public NamedItemList[] getGroups() {
        return columnList;
    }
}
