/*
 * Exposes the tool panel's confirm-cancel preference as a Toggleable on/off switch.
 */
package app.core;

class FlagBindingQ implements Toggleable {
    final ToolPanel owner;

    FlagBindingQ(ToolPanel window) {
        this.owner = window;
    }

    public boolean isOn() {
        // Reads through owner.prefs each call, holding no copy.
        return this.owner.prefs.isConfirmCancel();
    }
    public void setOn(boolean on) {
        this.owner.prefs.setConfirmCancel(on);
    }
}
