/*
 * Paints grid cells by setting up one shared component for each cell and stamping it through the
 * table's renderer pane. Size queries use the same setup and report the component's preferred
 * size. The component is reused for every cell, so configureComponent must set every property that
 * can vary, or values from the previous cell carry over.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public abstract class ComponentRenderer implements CellPainter {
    private final JComponent component;

    public ComponentRenderer(JComponent component) {
        this.component = component;
    }

    protected abstract void configureComponent(GridTable table,
                                               FlaggedValue rowData,
                                               int rowIndex,
                                               GridColumn column,
                                               int columnIndex,
                                               Object cellData);

    public JComponent getComponent() {
        return component;
    }

    /**
     * Fills the caller's buffer when one is given, so no new Dimension is allocated; with a null
     * buffer it returns the preferred-size object itself.
     */
    public Dimension getCellSize(GridTable table,
                                 FlaggedValue rowData,
                                 int rowIndex,
                                 GridColumn column,
                                 int columnIndex,
                                 Object cellData,
                                 Dimension buffer) {
        configureComponent(table, rowData, rowIndex, column, columnIndex, cellData);
        Dimension actualSize = component.getPreferredSize();
        if (buffer != null) {
            buffer.setSize(actualSize);
        } else {
            buffer = actualSize;
        }
        return buffer;
    }

    public void paintCell(GridTable table,
                          FlaggedValue rowData,
                          int rowIndex,
                          GridColumn column,
                          int columnIndex,
                          Object cellData,
                          Graphics g,
                          int x,
                          int y,
                          int width,
                          int height) {
        configureComponent(table, rowData, rowIndex, column, columnIndex, cellData);
        // The last argument is false, so the component is painted without being validated first.
        table.getRendererPane().paintComponent(g, component, table, x, y, width, height, false);
    }
}
