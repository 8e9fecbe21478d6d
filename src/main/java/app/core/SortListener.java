/*
 * Reloads the table's data and updates its actions once a selection change settles, ignoring
 * events while the selection is still adjusting.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SortListener implements ListSelectionListener {

    final BinsearchTable panel;

    SortListener(BinsearchTable panel) {
        this.panel = panel;
    }

    // ListSelectionListener

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            panel.reloadData();
            panel.updateActions();
        }
    }
}
