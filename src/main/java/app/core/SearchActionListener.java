/*
 * Routes button actions from the search field panel by action command: "cc1" clears, "soc2"
 * refreshes, and any other command, null included, starts a search.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchActionListener implements ActionListener {
	final SearchFieldPanel owner;

	SearchActionListener(SearchFieldPanel owner) {
		this.owner = owner; }

	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if (cmd == "cc1")
			owner.onClearClicked();
		else if (cmd == "soc2")
			owner.onRefreshRequested();
		else owner.onSearchClicked();
	}
}
