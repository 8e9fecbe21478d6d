package app.core;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * <p>
 * Listens for hierarchy updates. On any change, this handler clears the
 * hover and pressed flags of the button and repaints it if either was set.
 * </p>
 */
class HierarchyRefreshListener implements HierarchyListener {

	// --- Internal Constants ---
	final IconButton panel;

	// --- Constructor ---
	HierarchyRefreshListener(IconButton icon) {
		super();

		this.panel = icon;
	}

	// --- Implementation of HierarchyListener ---
	public void hierarchyChanged(HierarchyEvent ev) {
		if (panel.hovered || panel.pressed) {
			// reset the flags
			panel.hovered = false;
			panel.pressed = false;

			panel.repaint();
		}

	}
}
