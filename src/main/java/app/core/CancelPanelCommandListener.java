/*
 * Forwards action events to a CancelPanel, calling its cancel method only when the event's action
 * command is the "ca0" literal.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelPanelCommandListener
    implements ActionListener {
    final CancelPanel target;

    CancelPanelCommandListener(CancelPanel target) {
        this.target=target;
    }

    public void actionPerformed(ActionEvent event) {
        String actionCommand=event.getActionCommand();
        if (actionCommand=="ca0") {
            this.target.cancel();
        }
    }

}
