/*
 * Runnable that scrolls the panel so its whole area, from its top-left corner, becomes visible.
 */
package app.core;

import java.awt.Rectangle;

class ScrollToOrigin implements Runnable {
	final CollapsiblePanel view;

	ScrollToOrigin(CollapsiblePanel view) {
		this.view = view;
	}

	public void run() {
		view.scrollRectToVisible(new Rectangle(0, 0, view.getWidth(), view
				.getHeight()));
	}
}
