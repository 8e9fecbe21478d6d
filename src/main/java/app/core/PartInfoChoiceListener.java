/*
 * On each action, tells the owning FilterPanel to update part-info emphasis and then its enabled
 * state.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartInfoChoiceListener implements ActionListener
{
  final FilterPanel owner;

  PartInfoChoiceListener(FilterPanel owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event)
  {
    owner.updatePartInfoEmphasis();

    owner.updatePartInfoEnabled();
  }
}
