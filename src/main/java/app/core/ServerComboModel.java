package app.core;

import java.util.ArrayList;

/**
 * Model of the server combo box of an articles tab: the "select a server"
 * entry followed by the configured servers.
 */
class ServerComboModel extends SelectableListModel
{
    private final ArrayList items = new ArrayList (16);
    final SourceSelectionPanel host;
    private final String selectServer;

    public ServerComboModel (final SourceSelectionPanel host)
    {
        super();
        this.host = host;
        this.selectServer = host.bundle.lookup ("main.label.sel_server");
        this.items.add (this.selectServer);
    }

    /** Reloads the servers; the selection is kept if its server still exists. */
    public void refresh()
    {
        final int psize = this.items.size();
        this.items.clear();
        this.items.add (this.selectServer);
        if (psize > 1) {
            fireIntervalRemoved (1, psize-1);
        }
        final ArrayList servers = this.host.config.getServers();
        this.items.addAll (servers);
        if (servers.size() > 0) {
            fireIntervalAdded (1, servers.size());
        }
        if (!this.items.contains (this.selectedItem)) {
            setSelectedItem (this.selectServer);
        }
    }

    public int getSize() {
        return this.items.size();
    }

    public Object getElementAt (final int idx) {
        return this.items.get (idx);
    }
}
