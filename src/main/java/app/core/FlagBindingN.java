/*
 * Exposes the tool panel's confirm-download-all preference as a Toggleable on/off switch.
 */
package app.core;

class FlagBindingN implements Toggleable {
    final ToolPanel owner;

    FlagBindingN(ToolPanel window) {
        this.owner = window;
    }

    public boolean isOn() {
        // Reads through owner.prefs each call, holding no copy.
        return this.owner.prefs.isConfirmDownloadAll();
    }
    public void setOn(boolean on) {
        this.owner.prefs.setConfirmDownloadAll(on);
    }
}
