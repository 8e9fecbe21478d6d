/*
 * Handles clicks on a CheckBoxCellRenderer's column through the pressedIndex, armedIndex and
 * rolloverIndex fields it shares with that renderer. A left press marks a row pressed and armed,
 * and a release clears both. Each state change calls activateAt on the affected row.
 */
package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Presses the check box of a cell under the mouse and toggles its value when
 * the mouse is released on the same cell.
 */
class CellMouseListener extends MouseAdapter {

	final CheckBoxCellRenderer renderer;

	CellMouseListener(CheckBoxCellRenderer renderer) {
		this.renderer = renderer;
	}

	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || !renderer.table.isEnabled())
			return;
		int row = renderer.getRowAt(e.getX(), e.getY());
		if (row < 0)
			return;
		renderer.pressedIndex = row;
		renderer.armedIndex = row;
		renderer.activateAt(row);
	}

	public void mouseReleased(MouseEvent e) {
		int pressed = renderer.pressedIndex;
		if (pressed < 0)
			return;
		renderer.pressedIndex = -1;
		renderer.armedIndex = -1;
		renderer.activateAt(pressed);
		// Releasing over another row, or off any row (-1), cancels the toggle.
		if (renderer.getRowAt(e.getX(), e.getY()) != pressed || renderer.cellSource == null)
			return;
		// A TRUE cell yields handle(TRUE, FALSE, row, column); changing the value is left to the
		// callback.
		Object[] values = renderer.table.getRow(pressed).getValues();
		Boolean oldValue = (Boolean) values[renderer.columnIndex];
		renderer.cellSource.handle(oldValue, Boolean.valueOf(!oldValue.booleanValue()), pressed, renderer.columnIndex);
	}

	public void mouseExited(MouseEvent e) {
		int rollover = renderer.rolloverIndex;
		if (rollover >= 0) {
			renderer.rolloverIndex = -1;
			renderer.activateAt(rollover);
		}
	}
}
