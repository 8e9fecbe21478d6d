/*
 * Mouse listener that calls the panel's onDoubleClick on a double click, but only when the click
 * lands on a table row.
 */
package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {
	final BaseSearchPanel owner;

	DoubleClickListener(BaseSearchPanel owner) {
		this.owner = owner; }

	public void mouseClicked(MouseEvent event) {
		// getRowAt returns -1 for points outside any row, so double clicks on empty space below
		// the rows do nothing.
		if (event.getClickCount() == 2 && owner.table.getRowAt(event.getX(), event.getY()) != -1)
			owner.onDoubleClick();
	}
}
