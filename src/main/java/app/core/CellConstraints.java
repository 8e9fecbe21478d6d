package app.core;

import java.awt.Component;

/**
 * Where a component of a {@link ButtonBarLayout} goes: its side <code>side</code> is put
 * against the side <code>anchorSide</code> of the component <code>anchor</code>, and the two
 * are lined up on the other axis at <code>align</code>. Sides and alignments are the compass
 * points of SwingConstants (NORTH, EAST, SOUTH, WEST; anything else centres); the gap between
 * the two is given in percent of the layout's gap.
 */
public class CellConstraints {
	final Component anchor;
	final int anchorSide;
	final int side;
	final int gap;
	final int align;

	public CellConstraints(Component anchor, int anchorSide, int side, int gap, int align) {
		this.anchor = anchor;
		this.anchorSide = anchorSide;
		this.side = side;
		this.gap = gap;
		this.align = align;
	}
}
