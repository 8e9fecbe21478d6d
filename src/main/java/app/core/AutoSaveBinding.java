/*
 * Exposes the owner panel's confirm-cancel preference as an on/off toggle, reading and writing it
 * directly.
 */
package app.core;

class AutoSaveBinding implements Toggleable {
  final UnpackPanel owner;

  AutoSaveBinding(UnpackPanel owner) {
    this.owner = owner;
  }

  public boolean isOn() {
    return owner.prefs.isConfirmCancel();
  }

  public void setOn(boolean on) {
    owner.prefs.setConfirmCancel(on);
  }
}
