/*
 * Forwards every action event to a RollingAverage as a tick call, ignoring the event's contents.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener
{
    final RollingAverage host;
    
    PanelActionListener (final RollingAverage host) {
        super();
        this.host = host;
    }
    
    public void actionPerformed (final ActionEvent e) {
        this.host.tick();
    }
}
