package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Switches a server of the multiplex list on a double click.
 */
class ServerTableClickListener extends MouseAdapter {

	final ServerConfigPanel owner;

	ServerTableClickListener(ServerConfigPanel owner) {
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2)
			owner.handleTableClick(event);
	}
}
