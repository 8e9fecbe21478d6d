package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UpdateOnItemChange implements ItemListener {
	final FontChooserPanel2 target;

	UpdateOnItemChange(FontChooserPanel2 target) {
		this.target = target;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED)
			target.updateSample();
	}
}
