package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener4 implements ActionListener {

	final GroupUpdatePanel panel;

	RefreshActionListener4(final GroupUpdatePanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(final ActionEvent e) {
		panel.startUpdate();
	}
}
