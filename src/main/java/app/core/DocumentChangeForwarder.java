/*
 * Forwards text insertions and removals in a watched document to the owning filter panel's
 * emphasis update.
 */
package app.core;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeForwarder implements DocumentListener {
   final FilterPanel owner;

   DocumentChangeForwarder(FilterPanel owner) {
      this.owner = owner;
   }

   /**
    * Attribute-only changes are ignored, so they never trigger an emphasis update.
    */
   public void changedUpdate(DocumentEvent event) {
   }

   public void insertUpdate(DocumentEvent event) {
      this.owner.updateFromEmphasis();
   }

   public void removeUpdate(DocumentEvent event) {
      this.owner.updateFromEmphasis();
   }
}
