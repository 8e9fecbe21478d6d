/*
 * Item listener that, on every state change, has the server settings panel update its default port
 * and then its authentication fields.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SslToggleListener implements ItemListener {
	final ServerSettingsPanel target;

	SslToggleListener(ServerSettingsPanel panel) {
		this.target = panel;
	}
	
	public void itemStateChanged(ItemEvent e) {
		target.updatePortDefault();
		target.updateAuthFields();
	}
}
