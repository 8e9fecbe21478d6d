/*
 * Exposes the owner panel's confirm-remove preference as an on/off toggle, reading and writing it
 * directly.
 */
package app.core;

class AutoLoadBinding implements Toggleable {
  final UnpackPanel owner;

  AutoLoadBinding(UnpackPanel owner) {
    this.owner = owner;
  }

  public boolean isOn() {
    return owner.prefs.isConfirmRemove();
  }

  public void setOn(boolean on) {
    owner.prefs.setConfirmRemove(on);
  }
}
