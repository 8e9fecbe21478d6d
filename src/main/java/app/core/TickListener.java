/*
 * Calls the owner's tick method on every action event, ignoring the event's contents.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TickListener implements ActionListener {
	final TransferMeter owner;

	TickListener(TransferMeter owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.tick();
	}
}
