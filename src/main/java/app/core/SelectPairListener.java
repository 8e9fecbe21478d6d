/*
 * On any action event, checks both of the owner's discard boxes for completed and incomplete
 * items. It never clears either box.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectPairListener implements ActionListener {
  SelectPairListener(HeaderOptionsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.discardCompletedBox.setSelected(true);
    owner.discardIncompleteBox.setSelected(true);
  }

  private final HeaderOptionsPanel owner;
}
