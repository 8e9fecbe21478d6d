package app.core;

class FlagBindingM implements Toggleable {
    final DownloadListPanel owner;

    FlagBindingM(DownloadListPanel view) {
        this.owner = view;
    }

    public boolean isOn() {
        return this.owner.settings.isFirstOption();
    }
    public void setOn(boolean on) {
        this.owner.settings.setFirstOption(on);
    }
}
