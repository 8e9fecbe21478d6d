/*
 * Measures and draws table cells whose value is an icon, handing all layout and painting to the
 * shared context with no text.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconCellRenderer extends BaseComponent implements CellPainter
{
    /**
     * Subclasses can override this to derive an icon from the item; here the value must already be
     * an Icon or null, or the cast throws ClassCastException.
     */
    protected Icon toIcon (final FlaggedValue item, final Object value) {
        return (Icon)value;
    }
    
    public Dimension getCellSize (
            final GridTable table,
            final FlaggedValue item, int idx, final GridColumn col, final int count,
            final Object value, final Dimension r)
    {
        return context.measure (
                table, toIcon (item, value), null, 0, null, r);
    }
    
    public void paintCell ( 
            final GridTable table,
            final FlaggedValue item, final int idx, final GridColumn col, final int count,
            final Object value, final Graphics g, final int x, final int y, final int w, final int h)
    {
        // The active state is passed so the context can draw the icon to match whether this
        // component is active.
        context.paint (
                table, g,
                null, toIcon (item, value), null,
                x, y, w, h,
                0, col.getAlignment(), col.getCount(),
                this.isActive());
    }
}
