package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Starts the search of the category chosen in the browse panel.
 */
class ItemStateListener implements ItemListener {

	final GroupBrowseTab owner;

	ItemStateListener(GroupBrowseTab owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		// DESELECTED is ignored, so each change of selection starts one search, not two.
		if (event.getStateChange() == ItemEvent.SELECTED)
			owner.onFilterChanged();
	}
}
