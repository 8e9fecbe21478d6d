/*
 * Forwards every action event to the owning header options panel's showDialog and ignores the
 * event's details.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandActionListener implements ActionListener {
  CommandActionListener(HeaderOptionsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.showDialog();
  }

  private final HeaderOptionsPanel owner;
}
