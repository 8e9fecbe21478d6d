/*
 * Refreshes which actions the target filter panel enables, then saves its action, on every item
 * state change.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ActionOverrideListener implements ItemListener {
  final FilterListPanel target;

  ActionOverrideListener(FilterListPanel target) {
    this.target = target;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    target.updateActionEnabled();
    target.saveAction();
  }
}
