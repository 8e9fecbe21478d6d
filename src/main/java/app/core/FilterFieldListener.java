/*
 * Hides the search panel's status whenever text is inserted into or removed from the filter field;
 * attribute-only changes are ignored.
 */
package app.core;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterFieldListener implements DocumentListener {
	final SearchFieldPanel owner;

	FilterFieldListener(SearchFieldPanel owner) {
		this.owner = owner; }

	public void changedUpdate(DocumentEvent event) {}

	public void insertUpdate(DocumentEvent event) {
		owner.setStatusVisible(false); }

	public void removeUpdate(DocumentEvent event) {
		owner.setStatusVisible(false); }
}
