package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Subscribes or unsubscribes a group of the results on a double click.
 */
class RowClickListener extends MouseAdapter {

	final SearchResultsPanel owner;

	RowClickListener(SearchResultsPanel owner) {
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2)
			owner.handleClick(event);
	}
}
