package app.core;

class FlagBindingO implements Toggleable {
    final MainWindow owner;

    FlagBindingO(MainWindow window) {
        this.owner = window;
    }

    public boolean isOn() {
        return this.owner.settings.isThirdOption();
    }
    public void setOn(boolean on) {
        this.owner.settings.setThirdOption(on);
    }
}
