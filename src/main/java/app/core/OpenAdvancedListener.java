/*
 * Sends every action event to openAdvanced on the owning ServerSettingsPanel, without looking at
 * the event itself.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenAdvancedListener
    implements ActionListener {

    final ServerSettingsPanel owner;

    OpenAdvancedListener(ServerSettingsPanel owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	owner.openAdvanced();
    }

}
