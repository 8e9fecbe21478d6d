package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the fields of the group edit panel whose override box changed.
 */
class CheckBoxListener2 implements ItemListener {

	final GroupEditPanel2 owner;

	CheckBoxListener2(GroupEditPanel2 owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		owner.updateEnabledState();
	}
}
