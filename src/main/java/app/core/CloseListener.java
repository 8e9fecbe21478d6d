/*
 * Asks the owning panel to reload its range when the action fires, and does nothing else.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {

    final HeaderOptionsPanel owner;

    CloseListener(HeaderOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.reloadRange();
    }
}
