package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Updates the panel when an item gets selected */
class PanelSelectListener implements ItemListener {

    final SettingsPanel owner;

    PanelSelectListener(SettingsPanel owner) {
	this.owner = owner;
    }

    /** Handles the select events only */
    public void itemStateChanged(ItemEvent event) {
	if (event.getStateChange() == ItemEvent.SELECTED)
	    owner.updateEnabledState();
    }
}
