/*
 * Mouse handler for a column header view. A press on a clickable column marks it pressed and
 * remembers its index, and the following release calls the owner's headerClicked and clears that
 * state.
 */
package app.core;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderMouseHandler extends MouseAdapter
{
	final ColumnHeaderView owner;

	HeaderMouseHandler( ColumnHeaderView owner )
	{
		this.owner = owner;
	}

	public void mousePressed( MouseEvent event )
	{
		owner.dragging = true;

		// While the east-resize cursor shows, the press belongs to column resizing and no column
		// is marked pressed.
		if ( owner.getCursor().getType() != Cursor.E_RESIZE_CURSOR ) {
			int i = owner.columnAtPosition( event.getX(), event.getY() );
			GridColumn col = owner.columnAt( i );
			if ( col != null && col.isClickable() ) {
				owner.draggedIndex = i;
				col.pressed = true;
				owner.repaint( owner.getHeaderRect( i ) );
			}
		}
	}

	public void mouseReleased( MouseEvent event )
	{
		owner.dragging = false;
		GridColumn col = owner.columnAt( owner.draggedIndex );
		if ( col != null && col.isClickable() )
		{
			if ( col.pressed ) {
				boolean flag = col.getGroupLevel() != 1;
				owner.owner.headerClicked( col, flag );
				col.pressed = false;
				owner.repaint();
			}
			owner.draggedIndex = -1;
		}
	}
}
