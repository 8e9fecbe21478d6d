/*
 * Exposes the tool panel's confirm-discard preference as a Toggleable on/off switch.
 */
package app.core;

class FlagBindingO implements Toggleable {
    final ToolPanel owner;

    FlagBindingO(ToolPanel window) {
        this.owner = window;
    }

    public boolean isOn() {
        return this.owner.prefs.isConfirmDiscard();
    }
    public void setOn(boolean on) {
        // Writes straight into the panel's preferences object.
        this.owner.prefs.setConfirmDiscard(on);
    }
}
