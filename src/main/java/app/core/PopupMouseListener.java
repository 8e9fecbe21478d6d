package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the popup menu of a table when the platform's popup trigger occurs.
 */
class PopupMouseListener extends MouseAdapter {

	final GridTable table;

	PopupMouseListener(GridTable table) {
		this.table = table;
	}

	public void mousePressed(MouseEvent e) {
		table.showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		table.showPopup(e);
	}
}
