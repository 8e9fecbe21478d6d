/*
 * Refreshes the target FontChooser's sample once a list selection settles. Events still flagged as
 * adjusting, such as during a mouse drag, are skipped.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class UpdateOnSelect implements ListSelectionListener {
	final FontChooser target;

	UpdateOnSelect(FontChooser target) {
		this.target = target;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting())
			target.updateSample();
	}
}
