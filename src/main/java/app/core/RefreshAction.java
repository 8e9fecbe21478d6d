/*
 * On every action event, asks the owning GroupScanner to run stopIfIdle.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshAction implements ActionListener {

	final GroupScanner owner;

	RefreshAction(GroupScanner owner) {
		super();
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.stopIfIdle();
	}

}
