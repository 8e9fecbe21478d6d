/*
 * Refreshes the settings panel's authentication fields on every item state change, whether
 * selected or deselected.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemRefreshListener implements ItemListener {
	final ServerSettingsPanel target;

	ItemRefreshListener(ServerSettingsPanel panel) {
		this.target = panel;
	}
	
	public void itemStateChanged(ItemEvent e) {
		target.updateAuthFields();
	}
}
