/*
 * Action listener that, on any action, tells its owning filter panel to mark its file types
 * unselected.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableActionListener implements ActionListener
{
  final FilterPanel owner;

  DisableActionListener(FilterPanel owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.setFileTypesSelected(false);
  }
}
