/*
 * Window listener that calls the dialog's confirm method when the window is closing, the same
 * action the escape-key listener takes.
 */
package app.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
   final ComponentDialog dialog;

   WindowCloseListener(ComponentDialog dialog) {
      this.dialog = dialog;
   }

   public void windowClosing(WindowEvent event) {
      this.dialog.confirm();
   }
}
