/*
 * On each action, stores the panel's current search-in choice as the Bsi search-in setting.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadActionListener implements ActionListener {
	final WebSearchOptionsPanel panel;

	LoadActionListener(WebSearchOptionsPanel WebSearchOptionsPanel) {
		this.panel = WebSearchOptionsPanel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.settings.setBsiSearchIn(panel.getSearchIn());
	}
}
