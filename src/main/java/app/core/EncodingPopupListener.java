/*
 * Turns every AWT action it receives into a call to the panel's showPopup, ignoring the event's
 * own details.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EncodingPopupListener implements ActionListener {
  final BaseGroupEditPanel target;

  EncodingPopupListener(BaseGroupEditPanel target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    target.showPopup();
  }
}
