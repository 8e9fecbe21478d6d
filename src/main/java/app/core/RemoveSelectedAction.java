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
        return panel.controller.canRemoveSelected();
    }

    public void setOn(final boolean selected)
    {
        panel.controller.setRemoveSelected(selected);
    }
}
