/*
 * Listener that repaints the owning table on every change and, when the change comes from its
 * cellStyler while autoStyle is on, first resets the row height.
 */
package app.core;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A ChangeListener that repaints the table.
 */
public class ChangeRepaintListener
    implements ChangeListener {

    final GridTable owner;

    /**
     * @param owner the table
     */
    protected ChangeRepaintListener(GridTable owner) {
	this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) {
	if (event.getSource() == owner.cellStyler &&
	    ((GridTable) owner).autoStyle)
	{
	  // The style flags returned by cellStyler are passed in as the new row height.
	  owner.setRowHeight(owner.cellStyler.getStyleFlags(owner));
	}
	owner.repaint();
    }
}
