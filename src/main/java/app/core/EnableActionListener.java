/*
 * Action listener that, on any action, tells its owning filter panel to mark its file types
 * selected.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableActionListener implements ActionListener
{
  final FilterPanel owner;

  EnableActionListener(FilterPanel owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.setFileTypesSelected(true);
  }
}
