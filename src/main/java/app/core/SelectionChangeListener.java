/*
 * Responds to completed list selection changes by having the owning search table reload its data
 * and then update its actions.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
  SelectionChangeListener(NewsSearchTable owner) {
    this.owner = owner;
  }

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    // Events fired while the selection is still adjusting are skipped.
    if (!lse.getValueIsAdjusting()) {
      owner.reloadData();
      owner.updateActions();
    }
  }

  private final NewsSearchTable owner;
}
