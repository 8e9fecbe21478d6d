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
        return panel.controller.canRemoveAll();
    }

    public void setOn(final boolean selected)
    {
        panel.controller.setRemoveAll(selected);
    }
}
