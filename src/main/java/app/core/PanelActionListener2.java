package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener2 implements ActionListener {

    final SettingsPanel owner;

    PanelActionListener2(SettingsPanel owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	owner.chooseFont();
    }
}
