/*
 * Refreshes the panel's buttons once a list selection change settles, skipping the events sent
 * while the value is still adjusting.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RefreshOnSelect implements ListSelectionListener {
	final GroupConfigPanel target;

	RefreshOnSelect(GroupConfigPanel target) {
		this.target = target;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting())
			target.updateButtons();
	}
}
