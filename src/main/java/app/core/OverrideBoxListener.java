package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the fields of the group edit panel whose override box changed.
 */
class OverrideBoxListener implements ItemListener {

	final GroupEditPanel2 owner;

	OverrideBoxListener(GroupEditPanel2 owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		owner.updateEnabledState();
	}
}
