package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Arms the check box of the row pressed in a {@link DownloadListView} and
 * toggles its item when the mouse is released over the same row.
 */
class ClickHandler extends MouseAdapter {

	final DownloadListView owner;

	ClickHandler(DownloadListView owner) {
		super();
		this.owner = owner;
	}

	public void mousePressed(MouseEvent e) {
		if (!owner.isEnabled() || e.getButton() != MouseEvent.BUTTON1)
			return;
		int row = owner.rowAt(e.getX(), e.getY());
		if (row == -1)
			return;
		owner.pressedRow = row;
		owner.armedRow = row;
		owner.repaintRow(row);
	}

	public void mouseReleased(MouseEvent e) {
		int row = owner.pressedRow;
		if (row == -1)
			return;
		boolean armed = owner.armedRow == row;
		owner.pressedRow = -1;
		owner.armedRow = -1;
		if (armed) {
			owner.getItem(row).toggle();
			owner.fireSelectionChanged(row, row, false);
		}
		owner.repaintRow(row);
	}

	public void mouseExited(MouseEvent e) {
		int row = owner.rolloverRow;
		owner.rolloverRow = -1;
		if (row != -1)
			owner.repaintRow(row);
	}
}
