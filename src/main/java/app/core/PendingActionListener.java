/*
 * On each action, runs the owner's add handler if dirty is set and its remove handler if
 * selectionChanged is set, clearing each flag first.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PendingActionListener
    implements ActionListener {

    final SourceSelectionPanel owner;

    PendingActionListener(SourceSelectionPanel owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	if (owner.dirty) {
	    // Because the flag is cleared before the handler runs, a flag set again during the handler
	    // stays set for the next event.
	    owner.dirty = false;
	    owner.onAddClicked();
	}

	if (owner.selectionChanged) {
	    owner.selectionChanged = false;
	    owner.onRemoveClicked();
	}
    }

}
