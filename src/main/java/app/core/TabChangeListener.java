/*
 * Refreshes the owning FilterEditDialog when its tabs change and the tab at index 1 is selected;
 * other tabs trigger nothing.
 */
package app.core;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {
    TabChangeListener(FilterEditDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void stateChanged(ChangeEvent e) {
        if (dialog.tabs.getSelectedIndex() == 1) {
            dialog.refresh();
        }
    }

    final FilterEditDialog dialog;
}
