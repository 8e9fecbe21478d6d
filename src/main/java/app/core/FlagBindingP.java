/*
 * Exposes the tool panel's confirm-delete preference as a Toggleable on/off switch.
 */
package app.core;

class FlagBindingP implements Toggleable {
    final ToolPanel owner;

    FlagBindingP(ToolPanel window) {
        this.owner = window;
    }

    public boolean isOn() {
        return this.owner.prefs.isConfirmDelete();
    }
    /**
     * Writes straight into the panel's preferences object.
     */
    public void setOn(boolean on) {
        this.owner.prefs.setConfirmDelete(on);
    }
}
