package app.core;

class AutoLoadBinding implements Toggleable {
  final UnpackPanel owner;

  AutoLoadBinding(UnpackPanel owner) {
    this.owner = owner;
  }

  public boolean isOn() {
    return owner.settings.isAutoLoad();
  }

  public void setOn(boolean on) {
    owner.settings.setAutoLoad(on);
  }
}
