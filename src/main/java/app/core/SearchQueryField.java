package app.core;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * The query field of a search tab; it keeps its preferred height in the search bar.
 */
class SearchQueryField extends JTextField {
	final SearchTab owner;

	SearchQueryField(SearchTab owner) {
		this.owner = owner;
	}

	public Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		size.height = getPreferredSize().height;
		return size;
	}
}
