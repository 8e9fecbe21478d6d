/*
 * Starts the panel's update whenever an action fires, ignoring the event's contents.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartUpdateListener implements ActionListener {

	final GroupUpdatePanel panel;

	StartUpdateListener(final GroupUpdatePanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(final ActionEvent e) {
		panel.startUpdate();
	}
}
