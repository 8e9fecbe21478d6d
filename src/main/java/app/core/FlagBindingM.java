/*
 * Exposes the owning download list panel's confirm-download preference as a Toggleable on/off
 * switch.
 */
package app.core;

class FlagBindingM implements Toggleable {
    final DownloadListPanel owner;

    FlagBindingM(DownloadListPanel view) {
        this.owner = view;
    }

    public boolean isOn() {
        // Reads owner.prefs on every call, so nothing is cached here.
        return this.owner.prefs.isConfirmDownload();
    }
    public void setOn(boolean on) {
        this.owner.prefs.setConfirmDownload(on);
    }
}
