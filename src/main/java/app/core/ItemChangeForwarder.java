/*
 * Forwards every item selection change to the owning filter panel's emphasis update, ignoring the
 * event's details.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeForwarder implements ItemListener {
   final FilterPanel owner;

   ItemChangeForwarder(FilterPanel owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.updateFromEmphasis();
   }
}
