/*
 * Lays its rows out top to bottom inside an empty border of 4 pixels. As a Scrollable it always
 * takes the viewport's width and keeps its own preferred height, so only vertical scrolling is
 * needed.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The view of a {@link TreeScrollPane}: its rows one under the other, as wide
 * as the viewport.
 */
class ScrollablePanel extends JPanel implements Scrollable {

	final TreeScrollPane owner;

	ScrollablePanel(TreeScrollPane owner) {
		this.owner = owner;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		setOpaque(false);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
		// One vertical step is the owner's icon width but at least 16 pixels, so 12 gives 16 and
		// 24 gives 24; a horizontal step is 16.
		return orientation == SwingConstants.VERTICAL ? Math.max(owner.iconWidth(), 16) : 16;
	}

	public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
		// A block step moves by one whole visible height or width.
		return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
