/*
 * On each action, stores the panel's maximum result count as the Bsi max-results setting.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionActionListener implements ActionListener {
	final WebSearchOptionsPanel panel;

	OptionActionListener(WebSearchOptionsPanel WebSearchOptionsPanel) {
		this.panel = WebSearchOptionsPanel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.settings.setBsiMaxResults(panel.getMaxResults());
	}
}
