/*
 * Adapts an ActionListener callback into a call to the stored target's performAction, ignoring the
 * event's details.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {

    final ActionTarget target;

    ForwardingActionListener(ActionTarget target) {
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        target.performAction();
    }

}
