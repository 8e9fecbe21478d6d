/*
 * Toggles the panel open or closed on a press; later presses of a multi-click are ignored, so a
 * double click toggles only once.
 */
package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickToggle extends MouseAdapter {
	final CollapsiblePanel view;
	final TreeScrollPane owner;

	ClickToggle(CollapsiblePanel view, TreeScrollPane owner) {
		this.view = view;
		this.owner = owner;
	}

	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() != 1)
			return;

		view.setExpanded(!view.expanded);
	}
}
