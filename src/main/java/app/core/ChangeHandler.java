package app.core;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Refreshes the target panel on state changes. */
class ChangeHandler implements ChangeListener {

   final MainPanel target;

   /** Create a change handler instance. */
   ChangeHandler(MainPanel target) { this.target = target; }

   /** Called when the observed state changes. */
   public void stateChanged(ChangeEvent ce) { 
      this.target.refresh();
   }
}
