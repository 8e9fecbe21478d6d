/*
 * On each action, copies the panel's option checkbox state into the application's Bsi SSL setting.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {
	final WebSearchOptionsPanel panel;

	ApplyActionListener(WebSearchOptionsPanel WebSearchOptionsPanel) {
		this.panel = WebSearchOptionsPanel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.settings.setBsiSslEnabled(panel.isOptionSelected());
	}
}
