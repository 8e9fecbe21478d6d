package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Transparent panel that outlines every cell spanning more than one row or column, using the grid
 * geometry that FormLayout owner keeps.
 */
class CellOverlay extends JPanel {

    final FormLayout owner;

    public CellOverlay(FormLayout owner) {
	super();
	this.owner = owner;
	setOpaque(false);
    }

    /**
     * Draws a rectangle around spanned cells.
     */
    public void paint(Graphics g) {
	Container c = getParent();
	for (int i = 0, m = c.getComponentCount(); i < m; ++i) {
	    Component comp = c.getComponent(i);
	    if (comp instanceof CellOverlay)
		continue;

	    // The component's position i in the parent is also its index into owner.cellColumns and
	    // owner.cellRows, so those arrays must follow the parent's component order.
	    SpannedCell cell = (SpannedCell)
		owner.constraints.get(comp);
	    if (cell.isSpanning()) {
		int w = cell.getColspan();
		int h = cell.getRowspan();
		int x = owner.cellColumns[i];
		int y = owner.cellRows[i];
		int x0 = owner.columnPositions[x];
		int y0 = owner.rowPositions[y];
		// Size is the distance to the boundary past the span, e.g. x=1, w=2, columnPositions
		// {0,50,120,200} gives x0=50, u=150.
		int u = owner.columnPositions[x + w] - x0;
		int v = owner.rowPositions[y + h] - y0;
		g.drawRect(x0, y0, u, v);
	    }
	}
    }

}
