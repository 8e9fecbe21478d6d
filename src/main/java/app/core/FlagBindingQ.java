package app.core;

class FlagBindingQ implements Toggleable {
    final MainWindow owner;

    FlagBindingQ(MainWindow window) {
        this.owner = window;
    }

    public boolean isOn() {
        return this.owner.settings.isFifthOption();
    }
    public void setOn(boolean on) {
        this.owner.settings.setFifthOption(on);
    }
}
