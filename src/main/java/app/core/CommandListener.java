/*
 * Forwards action events carrying the ca0 command to the held panel's onClose and ignores all
 * other commands.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandListener implements ActionListener {
	final CloseDialogPanel target;

	CommandListener(CloseDialogPanel panel) {
		this.target = panel;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "ca0") {
			target.onClose();
		}
	}
}
