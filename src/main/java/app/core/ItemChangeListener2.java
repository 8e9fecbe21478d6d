package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener2 implements ItemListener {
  final FilterListPanel target;

  ItemChangeListener2(FilterListPanel target) {
    this.target = target;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    target.updateActionEnabled();
    target.saveAction();
  }
}
