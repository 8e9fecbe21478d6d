package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows whether the part conditions of a filter are set.
 */
class PartChoiceListener implements ActionListener {

	final FilterPanel owner;

	PartChoiceListener(FilterPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.updatePartInfoEmphasis();
	}
}
