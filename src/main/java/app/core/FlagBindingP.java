package app.core;

class FlagBindingP implements Toggleable {
    final MainWindow owner;

    FlagBindingP(MainWindow window) {
        this.owner = window;
    }

    public boolean isOn() {
        return this.owner.settings.isFourthOption();
    }
    public void setOn(boolean on) {
        this.owner.settings.setFourthOption(on);
    }
}
