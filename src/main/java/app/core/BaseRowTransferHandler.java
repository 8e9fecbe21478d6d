/*
 * A grid table whose selected rows can be dragged out as a copy. A left-button press on a row
 * whose isFlagOne() is true is held in pressedEvent instead of going to the superclass. handleDrag
 * or handleMouseRelease later replays it through handleClick unless a drag began. The gesture
 * recognizer set up in the constructor calls dragGestureRecognized. That method starts the drag
 * only when the origin lies over a cell's content and the subclass supplies a Transferable. It
 * then sets dragStarted, which stops the held press from being replayed.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import javax.swing.SwingConstants;

public abstract class BaseRowTransferHandler extends GridTable implements DragGestureListener, DragSourceListener
{
    private final DragSource dragSource;
    private boolean dragStarted = false;
    private MouseEvent pressedEvent = null;
    /**
     * Scratch Dimension handed to every renderer's getCellSize call, so one object is reused for
     * each hit test.
     */
    private final Dimension tmpSize = new Dimension();

    public BaseRowTransferHandler() { this(null); }

    public BaseRowTransferHandler(GridColumn[] columns)
    {
        super(columns);

        dragSource = new DragSource();
        // The component is both the gesture source and its listener, and only the copy action is
        // offered.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
    }

    /**
     * Returning null for the given selection indices turns dragging off: isInDragZone is false and
     * no drag starts.
     */
    protected abstract Transferable createTransferable(int[] indices);

    @Override
    protected void handleMousePress(MouseEvent ev)
    {
        dragStarted = false;
        int row = this.getRowAt(ev.getX(), ev.getY());
        // Holding the press keeps the superclass from acting on it before a possible drag; it is
        // replayed or dropped later.
        if (row != -1 && this.getRow(row).isFlagOne() && ev.getButton() == MouseEvent.BUTTON1)
        {
            pressedEvent = ev;
            requestFocusIfNeeded();
            return;
        }
        pressedEvent = null;
        super.handleMousePress(ev);
    }

    @Override
    protected void handleDrag(MouseEvent ev)
    {
        // Leaving the drag zone turns the held press into a normal click before the superclass
        // handles the drag; clearing it keeps the replay to once.
        if (pressedEvent != null && !this.isInDragZone(ev.getX(), ev.getY()))
            this.handleClick(pressedEvent);
        pressedEvent = null;

        super.handleDrag(ev);
    }

    @Override
    protected void handleMouseRelease(MouseEvent ev)
    {
        // A release after a started drag drops the held press, so the click never reaches the
        // selection.
        if (pressedEvent != null && !dragStarted)
            this.handleClick(pressedEvent);
        pressedEvent = null;

        super.handleMouseRelease(ev);
    }

    @Override
    protected boolean isInDragZone(int x, int y)
    {
        // A Transferable is built on every check just to test that it is non-null.
        return this.isOverText(x, y) && this.createTransferable(this.getSelectedIndices()) != null;
    }

    // Whether the point lies over the rendered content of a cell; false when nothing is selected.
    protected boolean isOverText(int x, int y)
    {
        int row = this.getRowAt(x, y);
        if (row == -1)
            return false;

        if (this.getSelectedCount() == 0)
            return false;

        int col = this.getColumnAt(x, y);
        if (col == -1)
            return false;

        GridColumn tableColumn = this.getColumn2(col);
        CellPainter rend = tableColumn.getRenderer();
        if (rend == null)
            rend = this.getDefaultRenderer();

        FlaggedValue record = this.getRow(row);
        Object value = record.getValues()[col];
        Dimension size = rend.getCellSize(this, record, row, tableColumn, col, value, tmpSize);

        int cellWidth = size.width;
        int columnWidth = tableColumn.getWidth();

        int columnX = this.getColumnX(col);
        int cellX;
        // With cell padding 2, a column at x=100 and width 80, and content 20 wide: LEFT spans
        // 102–121, CENTER 132–151, RIGHT 158–177.
        if (cellWidth + this.cellPadding + this.cellPadding < columnWidth)
        {
            switch (tableColumn.getAlignment())
            {
                case SwingConstants.LEFT:
                    cellX = columnX + this.cellPadding;
                    break;
                case SwingConstants.CENTER:
                    cellX = columnX + this.cellPadding + (columnWidth - cellWidth) / 2;
                    break;
                case SwingConstants.RIGHT:
                    cellX = columnX + columnWidth - cellWidth - this.cellPadding;
                    break;
                default:
                    assert false : tableColumn.getAlignment();
                    // When assertions are off, an unknown alignment starts at the column edge with
                    // no padding.
                    cellX = columnX;
                    break;
            }
        }
        else
        {
            // Content too wide to fit: the whole column minus padding on both sides counts, e.g.
            // 102–179 for the column above.
            cellX = columnX + this.cellPadding;
            cellWidth = columnWidth - this.cellPadding - this.cellPadding;
        }
        return x >= cellX && x < cellX + cellWidth;
    }

    /**
     * The drag source callbacks do nothing; dragStarted is only reset by the next press.
     */
    public void dragEnter(DragSourceDragEvent dsde) {}

    public void dragExit(DragSourceEvent dse) {}

    public void dragOver(DragSourceDragEvent dsde) {}

    public void dragDropEnd(DragSourceDropEvent dsde) {}

    public void dropActionChanged(DragSourceDragEvent dsde) {}

    public void dragGestureRecognized(DragGestureEvent e)
    {
        Point loc = e.getDragOrigin();
        // Only the origin's position is checked here; the Transferable test is repeated below.
        if (!this.isOverText(loc.x, loc.y))
            return;

        Transferable transferable = this.createTransferable(this.getSelectedIndices());
        if (transferable != null)
        {
            e.startDrag(DragSource.DefaultCopyDrop, transferable, this);
            this.dragStarted = true;
        }
    }
}
