/*
 * Updates a DownloadListView's rollover and armed row indexes as the mouse moves or drags, and
 * repaints each row whose state changes; -1 means no row.
 */
package app.core;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class HoverMotionListener implements MouseMotionListener {

	final DownloadListView owner;

	HoverMotionListener(DownloadListView owner) {
		super();
		this.owner = owner;
	}

	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public void mouseMoved(MouseEvent e) {
		if (!owner.isEnabled())
			return;
		// reckon data row
		int row = owner.rowAt(e.getX(), e.getY());
		if (row == owner.rolloverRow)
			return;
		// get rid of old rollover effect
		if (owner.rolloverRow != -1)
			owner.repaintRow(owner.rolloverRow);
		// apply rollover effect to new row
		owner.rolloverRow = row;
		if (row != -1)
			owner.repaintRow(row);
		// reckon pressed flag
		if (owner.pressedRow != -1
			&& row == owner.pressedRow
			&& owner.armedRow != row)
		{
			// The pointer coming back onto the pressed row arms it: with pressedRow 3 and the
			// pointer on row 3, armedRow becomes 3.
			if (owner.armedRow != -1)
				owner.repaintRow(owner.armedRow);
			owner.armedRow = row;
			owner.repaintRow(row);
		} else {
			// Anywhere else, the armed row is cleared.
			if (owner.armedRow != -1)
				owner.repaintRow(owner.armedRow);
			owner.armedRow = -1;
		}
	}

}
