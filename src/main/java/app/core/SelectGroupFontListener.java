package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the font chooser of the group edit panel.
 */
class SelectGroupFontListener implements ActionListener {

	final BaseGroupEditPanel owner;

	SelectGroupFontListener(BaseGroupEditPanel owner) {
		this.owner = owner;
	}

	/**
	 * Every action event opens the chooser, whatever its command.
	 */
	public void actionPerformed(ActionEvent event) {
		owner.chooseFont();
	}
}
