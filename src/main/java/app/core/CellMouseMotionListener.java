package app.core;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Follows the mouse over the check box cells: rollover while moving, armed
 * while dragging over the pressed cell.
 */
class CellMouseMotionListener implements MouseMotionListener {

	final CheckBoxCellRenderer renderer;

	CellMouseMotionListener(CheckBoxCellRenderer renderer) {
		this.renderer = renderer;
	}

	public void mouseMoved(MouseEvent e) {
		int row = renderer.getRowAt(e.getX(), e.getY());
		int old = renderer.rolloverIndex;
		if (row != old) {
			renderer.rolloverIndex = row;
			if (old >= 0)
				renderer.activateAt(old);
			if (row >= 0)
				renderer.activateAt(row);
		}
	}

	public void mouseDragged(MouseEvent e) {
		int pressed = renderer.pressedIndex;
		if (pressed < 0)
			return;
		int armed = renderer.getRowAt(e.getX(), e.getY()) == pressed ? pressed : -1;
		if (armed != renderer.armedIndex) {
			renderer.armedIndex = armed;
			renderer.activateAt(pressed);
		}
	}
}
