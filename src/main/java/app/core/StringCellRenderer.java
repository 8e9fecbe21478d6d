/*
 * Measures and paints a table cell as a single text string. Both methods use the font the table
 * gives for that row, and the column's alignment and count are used when painting.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;

public class StringCellRenderer
 extends BaseComponent
 implements CellPainter
{
  /**
   * Subclasses override this to turn other value types into text; this base version casts, so it
   * fails for values that are not Strings.
   */
  protected String toDisplayText( FlaggedValue row, Object value ) {
    return( ( String )value );
  }

  public Dimension getCellSize(
     GridTable table,
     FlaggedValue row,
     int rowIndex,
     GridColumn column,
     int columnIndex,
     Object value,
     Dimension bounds )
    {
     return
      context.measure(
         table,
         null,
         toDisplayText( row, value ),
         0,
         table.getFontMetrics( table.getCellFont( row, rowIndex ) ),
         bounds );
  }

  public void paintCell(
     GridTable table,
     FlaggedValue row,
     int rowIndex,
     GridColumn column,
     int columnIndex,
     Object value,
     Graphics g,
     int x,
     int y,
     int width,
     int height )
    {
     context.paint(
        table,
        g,
        table.getFontMetrics( table.getCellFont( row, rowIndex ) ),
        null,
        toDisplayText( row, value ),
        x,
        y,
        width,
        height,
        0,
        column.getAlignment(),
        column.getCount(),
        isActive() );
  }

//- StringCellRenderer
}
