/*
 * Builds the body of a cache-clearing dialog as radio buttons that choose how much to clear:
 * everything, the server from the tabbed pane, or its current newsgroup. The server and group
 * buttons appear only when the tabbed pane supplies one, and the matching fields stay null
 * otherwise. All buttons share one ButtonGroup and each calls setSelected(true) when added, so the
 * last button created (the narrowest scope available) is the default. Each button is also wrapped
 * in a ButtonSpec and added, in display order, to the single NamedItemList kept in entries.
 */
package app.core;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ClearCachePanel extends JPanel implements Displayable {

    protected final AppContext app;
    protected final BundleLoader resources;
    protected final LocaleProperties messages;

    protected final NewsServer server;
    protected final Newsgroup group;

    protected final JRadioButton allButton;
    protected final JRadioButton serverButton;
    protected final JRadioButton groupButton;

    /**
     * Always holds exactly one list, whose items follow the order the buttons were added: all,
     * then server, then group.
     */
    protected final NamedItemList[] entries;

    public ClearCachePanel(AppContext app) {
        super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));

        this.app = app;
        this.resources = app.getBundles();
        this.messages = resources.getBundle("/bundles/zenrero");

        // properties

        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // This local name shadows the group field, which is why the field is later assigned
        // through this.group.
        ButtonGroup group = new ButtonGroup();
        NamedItemList lm = new NamedItemList();
        entries = new NamedItemList[]{
                lm
        };

        // components

        add(new WrappingLabel(
            messages.lookup("dialog.clear_cache.label.instr")));
        add(Box.createVerticalStrut(5));

        allButton = new JRadioButton(
            messages.lookup("dialog.clear_cache.button.all.name"));
        add(allButton);
        group.add(allButton);
        // Only the default while no later button exists, because each later button takes the
        // selection when it is added.
        allButton.setSelected(true);
        lm.add(new ButtonSpec(
            messages, "dialog.clear_cache.button.all", allButton));

        NzbTabbedPane ntp = app.getTabbedPane();

        // A null result leaves server and serverButton null, and no server option is shown.
        NewsServer s = ntp.newArticleTab();
        if (s != null) {
            server = s;

            final Object[] args = new Object[]{
                s.toString()
            };
            serverButton = new JRadioButton(resources.format(messages,
                "dialog.clear_cache.button.server.name", args));
            add(serverButton);
            group.add(serverButton);
            serverButton.setSelected(true);
            lm.add(new ButtonSpec(
                messages, "dialog.clear_cache.button.server", serverButton));
        } else {
            server = null;
            serverButton = null;
        }

        Newsgroup g = ntp.getCurrentJob();
        if (g != null) {
            // A group option is only expected when a server was found above, so a group without a
            // server fails this check when assertions are enabled.
            assert s != null;

            this.group = g;

            final Object[] args = new Object[]{
                g.getName()
            };
            groupButton = new JRadioButton(resources.format(messages,
                "dialog.clear_cache.button.group.name", args));
            add(groupButton);
            group.add(groupButton);
            groupButton.setSelected(true);
            lm.add(new ButtonSpec(
                messages, "dialog.clear_cache.button.group", groupButton));
        } else {
            this.group = null;
            groupButton = null;
        }
    }
}
