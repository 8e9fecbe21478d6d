/*
 * Shows the card whose name matches the action command of the toggle button that was just
 * selected, then asks the owner's tabbed pane to refresh.
 */
package app.core;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

class CardSwitchListener implements ItemListener {
   final ArticleTabPanel owner;
   private final JPanel panel;
   private final CardLayout layout;

   public CardSwitchListener(ArticleTabPanel owner, JPanel panel, CardLayout layout) {
      this.owner = owner;
      this.panel = panel;
      this.layout = layout;
   }

   public void itemStateChanged(ItemEvent event) {
      // State change 1 is ItemEvent.SELECTED, so the deselect event from the previously chosen
      // button is ignored. The source must be a JToggleButton whose action command names a card in
      // the panel.
      if(event.getStateChange() == 1) {
         String command = ((JToggleButton)event.getSource()).getActionCommand();
         this.layout.show(this.panel, command);
         this.owner.context.getTabbedPane().refresh();
      }

   }
}
