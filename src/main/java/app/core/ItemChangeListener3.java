package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener3 implements ItemListener {
	final SslCheckPanel owner;

	ItemChangeListener3(SslCheckPanel owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent e) {
		owner.updateIcon();
	}
}
