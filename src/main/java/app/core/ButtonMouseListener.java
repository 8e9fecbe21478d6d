package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * <p>
 * Presses the button while the mouse is held on it and fires its action when
 * the mouse is released over it.
 * </p>
 */
class ButtonMouseListener extends MouseAdapter {

	// --- Internal Constants ---
	final IconButton button;

	// --- Constructor ---
	ButtonMouseListener(IconButton button) {
		this.button = button;
	}

	// --- Implementation of MouseListener ---
	public void mousePressed(MouseEvent e) {
		if (!button.isEnabled())
			return;
		button.pressed = true;
		button.updateHover(e.getX(), e.getY());
		button.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		if (!button.pressed)
			return;
		button.pressed = false;
		button.repaint();
		if (button.contains(e.getX(), e.getY()))
			button.fireActionPerformed();
	}

	public void mouseEntered(MouseEvent e) {
		button.updateHover(e.getX(), e.getY());
	}

	public void mouseExited(MouseEvent e) {
		button.updateHover(e.getX(), e.getY());
	}
}
