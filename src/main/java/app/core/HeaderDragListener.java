/*
 * Keeps the pressed look of a dragged column header in step with the pointer. The column shows as
 * pressed only while dragging stays over its own header, and it is repainted only when that look
 * changes.
 */
package app.core;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class HeaderDragListener extends MouseMotionAdapter {
  /** The object that is using this listener. */
  final ColumnHeaderView owner;

  /**
   * Constructs a new listener.
   * @param owner header view
   */
  HeaderDragListener(final ColumnHeaderView owner) {
    this.owner = owner;
  }

  public void mouseDragged(MouseEvent event) {
    final int draggedColumn = owner.draggedIndex;
    GridColumn column = owner.columnAt(draggedColumn);
    if (column != null) {
      final boolean wasPressed = column.pressed;
      column.pressed = owner.dragging && owner.columnAtPosition(event.getX(), event.getY()) == draggedColumn;
      if (wasPressed != column.pressed) {
        owner.repaint(owner.getHeaderRect(draggedColumn));
      }
    }
  }
}
