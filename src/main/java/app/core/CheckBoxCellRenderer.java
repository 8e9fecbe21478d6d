/*
 * Paints a table column of Boolean values as check boxes that follow the mouse. Mouse listeners
 * built with this renderer in the constructor serve it; before each paint, the armed, pressed and
 * rollover row indexes (-1 for none) go into the check box model, and the box is drawn at its
 * preferred size.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class CheckBoxCellRenderer extends ComponentRenderer implements UiConstants {
  final GridTable table;
  final int columnIndex;
  Callback cellSource = null;
  private Dimension preferredSize = null;
  protected final Rectangle bounds = new Rectangle();
  protected int armedIndex = -1;
  protected int pressedIndex = -1;
  protected int rolloverIndex = -1;

  public CheckBoxCellRenderer(GridTable table, int columnIndex, Callback cellSource) {
    super(new NoRepaintCheckBox());
    this.table = table;
    this.columnIndex = columnIndex;
    this.cellSource = cellSource;
    table.addMouseListener(new CellMouseListener(this));
    table.addMouseMotionListener(new CellMouseMotionListener(this));
  }

  @Override
  protected void configureComponent(GridTable table, FlaggedValue row, int rowIndex, GridColumn column, int viewColumn, Object value) {
    ButtonModel model = getCheckBox().getModel();
    model.setArmed(armedIndex == rowIndex);
    model.setPressed(pressedIndex == rowIndex);
    model.setRollover(rolloverIndex == rowIndex);
    // The cell value must be a non-null Boolean, or the cast and unboxing throw.
    model.setSelected(((Boolean) value).booleanValue());
  }

  public JCheckBox getCheckBox() {
    return (JCheckBox) getComponent();
  }

  /**
   * Gives -1 when x falls outside this column's horizontal span, so clicks in other columns never
   * reach the check box.
   */
  public int getRowAt(int x, int y) {
    int columnX = table.getColumnX(columnIndex);
    return x >= columnX && x < (columnX + table.getColumn2(columnIndex).getWidth()) ? table.getRowAt(x, y) : -1;
  }

  public void activateAt(int rowIndex) {
    table.repaintCell(rowIndex, columnIndex);
  }

  @Override
  public void paintCell(GridTable table, FlaggedValue row, int rowIndex, GridColumn column, int viewColumn, Object value, Graphics graphics, int x, int y, int width, int height) {
    // Preferred size is measured on first paint and reused afterward.
    if (preferredSize == null) preferredSize = getCheckBox().getPreferredSize();
    int minWidth = Math.min(width, preferredSize.width);
    int minHeight = Math.min(height, preferredSize.height);
    // Left or other alignment leaves x unchanged. Example: width 100, preferred 18 gives x+41
    // centered, x+82 right; a 20-high cell with preferred 22 shrinks to 20.
    switch (column.getAlignment()) {
      case SwingConstants.CENTER :
        x += (width - minWidth) / 2;
        break;
      case SwingConstants.RIGHT :
        x += width - minWidth;
        break;
    }
    super.paintCell(table, row, rowIndex, column, viewColumn, value, graphics, x, y + (height - minHeight) / 2, minWidth, minHeight);
  }
}
