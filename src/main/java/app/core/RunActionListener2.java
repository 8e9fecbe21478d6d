package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the font chooser of the group edit panel.
 */
class RunActionListener2 implements ActionListener {

	final GroupEditPanel2 owner;

	RunActionListener2(GroupEditPanel2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.chooseFont();
	}
}
