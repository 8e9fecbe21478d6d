/*
 * Exposes the owner panel's confirm-cancel preference as a Toggleable, reading and writing it
 * directly without caching.
 */
package app.core;

class ToggleBinding implements Toggleable {
    final DownloadsPanel owner;

    ToggleBinding(DownloadsPanel owner) {
        this.owner = owner;
    }

    public boolean isOn() {
        return this.owner.prefs.isConfirmCancel();
    }

    public void setOn(boolean on) {
        this.owner.prefs.setConfirmCancel(on);
    }
}
