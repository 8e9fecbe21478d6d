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
    TableColumn2 column = owner.columnAt(draggedColumn);
    if (column != null) {
      final boolean wasHidden = column.hidden;
      column.hidden = owner.dragging && owner.columnAtPosition(event.getX(), event.getY()) == draggedColumn;
      if (wasHidden != column.hidden) {
        owner.repaint(owner.getHeaderRect(draggedColumn));
      }
    }
  }
}
