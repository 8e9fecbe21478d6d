package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener3 implements ActionListener {
  final GroupEditPanel2 target;

  ForwardingActionListener3(GroupEditPanel2 target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    target.showPopup();
  }
}
