package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickToggle extends MouseAdapter {
	final CollapsiblePanel view;
	final Owner owner;

	ClickToggle(CollapsiblePanel view, Owner owner) {
		this.view = view;
		this.owner = owner;
	}

	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() != 1)
			return;

		view.setExpanded(!view.expanded);
	}
}
