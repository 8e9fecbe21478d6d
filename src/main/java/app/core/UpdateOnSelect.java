package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class UpdateOnSelect implements ListSelectionListener {
	final FontChooserPanel2 target;

	UpdateOnSelect(FontChooserPanel2 target) {
		this.target = target;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting())
			target.updateSample();
	}
}
