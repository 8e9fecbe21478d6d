/*
 * Toggle whose on state reads and writes the panel preference for confirming removal of all
 * entries.
 */
package app.core;

class RemoveAllAction implements Toggleable
{
    final DownloadsPanel panel;

    RemoveAllAction(final DownloadsPanel panel)
    {
        this.panel = panel;
    }

    public boolean isOn()
    {
        return panel.prefs.isConfirmRemoveAll();
    }

    public void setOn(final boolean selected)
    {
        panel.prefs.setConfirmRemoveAll(selected);
    }
}
