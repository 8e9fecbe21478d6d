/*
 * Clears the selection in the owning panel's range list when the action fires; it keeps only that
 * panel reference.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpListener implements ActionListener {

    final HeaderOptionsPanel owner;

    HelpListener(HeaderOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.rangeList.deselectAll();
    }
}
