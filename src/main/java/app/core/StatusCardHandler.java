package app.core;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Updates the status card of the header options when it is shown.
 */
class StatusCardHandler extends ComponentAdapter {
	final HeaderOptionsPanel owner;

	StatusCardHandler(HeaderOptionsPanel owner) {
		this.owner = owner;
	}

	public void componentShown(ComponentEvent e) {
		owner.updateStatus();
	}
}
