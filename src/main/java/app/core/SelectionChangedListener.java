/*
 * Refreshes the owning results panel's buttons whenever its list selection changes.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangedListener implements ListSelectionListener {
  /** Owner. */
  final SearchResultsPanel owner;

  /**
   * Creates new selection listener.
   * @param owner component owner
   */
  SelectionChangedListener(final SearchResultsPanel owner) {
    this.owner = owner;
  }

  public void valueChanged(final ListSelectionEvent evt) {
    // Ignores interim events while the selection is still adjusting, so buttons update once per
    // finished change.
    if (!evt.getValueIsAdjusting()) {
      owner.updateButtons();
    }
  }

}
