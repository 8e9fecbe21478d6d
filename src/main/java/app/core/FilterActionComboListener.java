/*
 * Saves the target filter panel's action on every action event, without refreshing enabled state
 * first.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterActionComboListener implements ActionListener {
  final FilterListPanel target;

  FilterActionComboListener(FilterListPanel target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    this.target.saveAction();
  }
}
