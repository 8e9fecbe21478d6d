/*
 * Marks the source selection panel dirty and restarts its refresh timer when an item becomes
 * selected. It ignores deselections, events before initialization and events during a pending
 * selection, and the restart lets quick successive changes coalesce into one refresh.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxListener implements ItemListener {
	final SourceSelectionPanel panel;

	CheckBoxListener(SourceSelectionPanel sourceSelectionPanel) {
		this.panel = sourceSelectionPanel;
	}

	public void itemStateChanged(ItemEvent e) {
		if (panel.initialized && !panel.pendingSelection && e.getStateChange() == ItemEvent.SELECTED) {
			panel.dirty = true;
			panel.refreshTimer.restart();
		}
	}
}
