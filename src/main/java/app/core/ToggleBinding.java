package app.core;

class ToggleBinding implements Toggleable {
    final DownloadsPanel owner;

    ToggleBinding(DownloadsPanel owner) {
        this.owner = owner;
    }

    public boolean isOn() {
        return this.owner.pendingSaves.isOn();
    }

    public void setOn(boolean on) {
        this.owner.pendingSaves.setOn(on);
    }
}
