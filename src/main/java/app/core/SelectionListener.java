/*
 * Asks the owning panel to update its status on every list selection change, including events
 * where the selection is still adjusting.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {

    final HeaderOptionsPanel owner;

    SelectionListener(HeaderOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        owner.updateStatus();
    }
}
