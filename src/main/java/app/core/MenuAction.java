package app.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the selected rows of a table to the clipboard.
 */
class MenuAction extends AbstractAction {

	final GridTable table;

	MenuAction(GridTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.copySelectionToClipboard();
	}
}
