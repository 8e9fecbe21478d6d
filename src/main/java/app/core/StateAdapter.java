package app.core;

// exposes a boolean state of the owner window through the Toggleable interface
class StateAdapter implements Toggleable {

    final ToolPanel owner;

    StateAdapter(ToolPanel owner) {
        this.owner = owner;
    }

    public boolean isOn() {
        return owner.view.getState().isActive();
    }

    public void setOn(boolean value) {
        owner.view.getState().setActive(value);
    }
}
