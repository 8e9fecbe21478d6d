package app.core;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * <p>
 * Passes new mouse positions to the button's hover state.
 * </p>
 */
class PanelMouseMotionListener implements MouseMotionListener {

	// --- Internal Constants ---
	final IconButton panel;

	// --- Constructor ---
	PanelMouseMotionListener(IconButton button) {
		this.panel = button;
	}

	// --- Implementation of MouseMotionListener ---
	public void mouseMoved(MouseEvent e) {
		panel.updateHover(e.getX(), e.getY());
	}

	public void mouseDragged(MouseEvent e) {
		panel.updateHover(e.getX(), e.getY());
	}
}
