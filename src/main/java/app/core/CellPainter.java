/*
 * Contract for grid cell rendering: one method reports a cell's size from its preferred size, the
 * other draws it within given bounds.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;

public interface CellPainter {

	public Dimension getCellSize(GridTable table, FlaggedValue row, int rowIndex, GridColumn column, int columnModelIndex, Object value, Dimension prefSize);

	public void paintCell(GridTable table, FlaggedValue row, int rowIndex, GridColumn column, int columnModelIndex, Object value, Graphics g, int x, int y, int width, int height);
}
