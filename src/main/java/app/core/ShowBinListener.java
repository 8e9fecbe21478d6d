package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the binary newsgroups field when "binaries only" is chosen.
 */
class ShowBinListener implements ItemListener {

	final SearchOptionsPanel owner;

	ShowBinListener(SearchOptionsPanel owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		owner.updateFieldState();
	}
}
