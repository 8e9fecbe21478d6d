/*
 * Forwards list selection changes to the owner panel's onShow, ignoring events fired while the
 * selection is still adjusting.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener {
  final ListPanel owner;

  ListSelectionHandler(ListPanel owner) {
    this.owner = owner;
  }

  public void valueChanged(ListSelectionEvent event) {
    if (!event.getValueIsAdjusting()) owner.onShow();
  }
}
