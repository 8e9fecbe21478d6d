/*
 * Key listener that calls the dialog's confirm method when a key with code 27, KeyEvent.VK_ESCAPE,
 * is pressed; other keys are ignored.
 */
package app.core;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter {
   final ComponentDialog dialog;

   EscapeKeyListener(ComponentDialog dialog) {
      this.dialog = dialog;
   }

   public void keyPressed(KeyEvent event) {
      if(event.getKeyCode() == 27) {
         this.dialog.confirm();
      }

   }
}
