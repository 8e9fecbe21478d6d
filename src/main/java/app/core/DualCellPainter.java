/*
 * Chooses a painter for each cell from the runtime type of its value. Any Number is sized and
 * painted by a progress-bar cell built from the constructor's bar dimensions. Every other value,
 * null included (since null is never an instance of Number), goes to a shared string renderer.
 * Sizing and painting use the same test, so a cell is always measured by the painter that draws
 * it.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;

public class DualCellPainter implements Icons, CellPainter {

    private final ProgressBarCell numberPainter;
    private final StringCellRenderer textPainter = new StringCellRenderer();

    /**
     * The bar width and height go only to the number painter; the string renderer needs no
     * dimensions.
     */
    public DualCellPainter(int maxBarWidth, int barHeight) {
        numberPainter = new ProgressBarCell(maxBarWidth, barHeight);
    }

    public Dimension getCellSize(GridTable table, FlaggedValue row, int rowIndex, GridColumn column, int columnIndex, Object value, Dimension size) {
        if (value instanceof Number) {
            return numberPainter.getCellSize(table, row, rowIndex, column, columnIndex, value, size);
        } else {
            return textPainter.getCellSize(table, row, rowIndex, column, columnIndex, value, size);
        }
    }

    public void paintCell(GridTable table, FlaggedValue row, int rowIndex, GridColumn column, int columnIndex, Object value, Graphics g, int x, int y, int width, int height) {
        if (value instanceof Number) {
            numberPainter.paintCell(table, row, rowIndex, column, columnIndex, value, g, x, y, width, height);
        } else {
            textPainter.paintCell(table, row, rowIndex, column, columnIndex, value, g, x, y, width, height);
        }
    }
}
