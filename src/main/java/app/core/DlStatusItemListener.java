package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows whether the download status condition of a filter is set.
 */
class DlStatusItemListener implements ItemListener {

	final FilterPanel owner;

	DlStatusItemListener(FilterPanel owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		owner.updateStatusEmphasis();
	}
}
