/*
 * On each action, stores the panel's maximum age as the Bsi max-age setting.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScheduleSaveListener implements ActionListener {
	final WebSearchOptionsPanel panel;

	ScheduleSaveListener(WebSearchOptionsPanel WebSearchOptionsPanel) {
		this.panel = WebSearchOptionsPanel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.settings.setBsiMaxAge(panel.getMaxAge());
	}
}
