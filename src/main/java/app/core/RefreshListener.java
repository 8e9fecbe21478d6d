/*
 * Clears the owning panel's filter when the action fires; the listener holds only that panel
 * reference.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

    final HeaderOptionsPanel owner;

    RefreshListener(HeaderOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.clearFilter();
    }
}
