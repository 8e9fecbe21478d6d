/*
 * Toggle whose state lives in the panel's confirm-remove preference; isOn reads it and setOn
 * writes it.
 */
package app.core;

class RemoveSelectedAction implements Toggleable
{
    final DownloadsPanel panel;

    RemoveSelectedAction(final DownloadsPanel panel)
    {
        this.panel = panel;
    }

    public boolean isOn()
    {
        return panel.prefs.isConfirmRemove();
    }

    public void setOn(final boolean selected)
    {
        panel.prefs.setConfirmRemove(selected);
    }
}
