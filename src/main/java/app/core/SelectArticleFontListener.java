/*
 * Forwards every action event from its source to the owning settings panel's font chooser,
 * ignoring the event itself.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectArticleFontListener implements ActionListener {

    final SettingsPanel owner;

    SelectArticleFontListener(SettingsPanel owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	owner.chooseFont();
    }
}
