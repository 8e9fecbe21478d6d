package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the fields of the group edit panel whose override box changed.
 */
class OverrideBoxListener implements ItemListener {

	final BaseGroupEditPanel owner;

	OverrideBoxListener(BaseGroupEditPanel owner) {
		this.owner = owner;
	}

	/**
	 * Both selecting and deselecting the box recompute the owner's enabled state.
	 */
	public void itemStateChanged(ItemEvent event) {
		owner.updateEnabledState();
	}
}
