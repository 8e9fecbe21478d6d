/*
 * Passes every action event, whatever its content, to the owning filter panel's subject emphasis
 * update.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
   final FilterPanel owner;

   ActionForwarder(FilterPanel owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      this.owner.updateSubjectEmphasis();
   }
}
