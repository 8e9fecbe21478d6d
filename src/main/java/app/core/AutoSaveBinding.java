package app.core;

class AutoSaveBinding implements Toggleable {
  final UnpackPanel owner;

  AutoSaveBinding(UnpackPanel owner) {
    this.owner = owner;
  }

  public boolean isOn() {
    return owner.settings.isAutoSave();
  }

  public void setOn(boolean on) {
    owner.settings.setAutoSave(on);
  }
}
