package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunActionListener implements ActionListener {
  /** Dialog owner. */
  final HeaderOptionsPanel owner;

  /**
   * Creates a new run action listener.
   * @param owner owner
   */
  RunActionListener(final HeaderOptionsPanel owner) {
    this.owner = owner;
  }

  public void actionPerformed(final ActionEvent evt) {
    owner.resetState();
  }

}
