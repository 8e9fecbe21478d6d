package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener2 implements ActionListener {
  final FilterListPanel target;

  ForwardingActionListener2(FilterListPanel target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    this.target.saveAction();
  }
}
