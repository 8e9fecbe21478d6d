package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener4 implements ItemListener {
	final ServerSettingsPanel target;

	ItemChangeListener4(ServerSettingsPanel panel) {
		this.target = panel;
	}
	
	public void itemStateChanged(ItemEvent e) {
		target.updatePortDefault();
		target.updateAuthFields();
	}
}
