/*
 * Item listener that, on every select or deselect event, has its SettingsPanel recompute which
 * controls are enabled.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PanelChangeListener implements ItemListener {

    final SettingsPanel owner;

    PanelChangeListener(SettingsPanel owner) {
	this.owner = owner;
    }

    /** Wraps the select and deselect actions */
    public void itemStateChanged(ItemEvent event) {
	owner.updateEnabledState();
    }
}
