/*
 * Item listener that asks its owning filter panel to refresh the file-type emphasis whenever an
 * item's state changes.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener
{
  final FilterPanel owner;

  ItemChangeListener(FilterPanel owner)
  {
    this.owner = owner;
  }

  public void itemStateChanged(ItemEvent event)
  {
    owner.updateFileTypeEmphasis();
  }
}
