package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the maximum age when another one is chosen.
 */
class OwnerActionListener implements ActionListener {
	final MaxAgePanel owner;

	OwnerActionListener(MaxAgePanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.saveSettings();
	}
}
