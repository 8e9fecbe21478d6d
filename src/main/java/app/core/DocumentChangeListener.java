/*
 * Document listener that asks its owning filter panel to refresh the size emphasis whenever text
 * is inserted into or removed from the document.
 */
package app.core;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
  final FilterPanel owner;

  DocumentChangeListener(FilterPanel owner)
  {
    this.owner = owner;
  }

  /**
   * Attribute-only changes trigger no refresh.
   */
  public void changedUpdate(DocumentEvent event)
  {
  }

  public void insertUpdate(DocumentEvent event)
  {
    owner.updateSizeEmphasis();
  }

  public void removeUpdate(DocumentEvent event)
  {
    owner.updateSizeEmphasis();
  }
}
