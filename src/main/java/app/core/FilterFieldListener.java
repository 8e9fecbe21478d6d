package app.core;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterFieldListener implements DocumentListener {
	final SearchPanel2 owner;

	FilterFieldListener(SearchPanel2 owner) {
		this.owner = owner; }

	public void changedUpdate(DocumentEvent event) {}

	public void insertUpdate(DocumentEvent event) {
		owner.setStatusVisible(false); }

	public void removeUpdate(DocumentEvent event) {
		owner.setStatusVisible(false); }
}
