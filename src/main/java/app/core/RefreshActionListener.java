/*
 * Forwards every action event to the owning header options panel's requestDownload and ignores the
 * event's details.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
  RefreshActionListener(HeaderOptionsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.requestDownload();
  }

  private final HeaderOptionsPanel owner;
}
