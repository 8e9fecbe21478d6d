/*
 * Refreshes the target FontChooser's sample when an item becomes selected; deselection events are
 * ignored.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UpdateOnItemChange implements ItemListener {
	final FontChooser target;

	UpdateOnItemChange(FontChooser target) {
		this.target = target;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED)
			target.updateSample();
	}
}
