package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSelectionListener implements ActionListener {
  /** Dialog owner. */
  final HeaderOptionsPanel owner;

  /**
   * Creates a new clear selection listener.
   * @param owner owner
   */
  ClearSelectionListener(final HeaderOptionsPanel owner) {
    this.owner = owner;
  }

  public void actionPerformed(final ActionEvent evt) {
    owner.discardCompletedBox.setSelected(false);
    owner.discardIncompleteBox.setSelected(false);
  }

}
