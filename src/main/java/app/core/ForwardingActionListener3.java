package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener3 implements ActionListener {
  final Controller target;

  ForwardingActionListener3(Controller target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    target.refresh();
  }
}
