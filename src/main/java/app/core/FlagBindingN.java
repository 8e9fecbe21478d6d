package app.core;

class FlagBindingN implements Toggleable {
    final MainWindow owner;

    FlagBindingN(MainWindow window) {
        this.owner = window;
    }

    public boolean isOn() {
        return this.owner.settings.isSecondOption();
    }
    public void setOn(boolean on) {
        this.owner.settings.setSecondOption(on);
    }
}
