/*
 * Makes an OptionsLink act like a push button. A press arms the handler and, when the link is
 * enabled, takes focus. A release while still inside the link then calls activate.
 */
package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ButtonMouseHandler extends MouseAdapter
{
    private boolean armed = false;
    final OptionsLink host;
    
    protected ButtonMouseHandler (final OptionsLink host) {
        super();
        this.host = host;
    }
    
    public void mousePressed (final MouseEvent e)
    {
        this.armed = true;
        if (this.host.isEnabled()) {
            this.host.requestFocus();
        }
    }
    
    public void mouseReleased (final MouseEvent e)
    {
        // A release with no press seen here, such as a drag that started elsewhere, is ignored.
        // Clearing armed first gives at most one activation per press.
        if (!this.armed) return;
        this.armed = false;
        if (this.host.isEnabled()) {
            final int x = e.getX();
            final int y = e.getY();
            // Release coordinates are relative to the host, so dragging out before releasing
            // cancels the click.
            if (this.host.contains (x, y)) {
                this.host.activate();
            }
        }
    }
}
