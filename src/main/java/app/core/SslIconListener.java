package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SslIconListener implements ItemListener {
	final SslCheckPanel owner;

	SslIconListener(SslCheckPanel owner) {
		this.owner = owner;
	}

	/**
	 * Fires on both selection and deselection, so the icon follows either state.
	 */
	public void itemStateChanged(ItemEvent e) {
		owner.updateIcon();
	}
}
