package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionWatcher implements ItemListener {
   final SourceSelectionPanel owner;

   SelectionWatcher(SourceSelectionPanel owner) { this.owner = owner; }

   public void itemStateChanged(ItemEvent e) {
      // CHECK IF THE PANEL HAS BEEN INITIALIZED, OR NOT
      if (!owner.initialized) return;
      // RETURN IF UPDATING IN PROGRESS
      if (owner.updating) return;
      // RETURN FOR A DESELECTION
      if (e.getStateChange() != ItemEvent.SELECTED) return;
      owner.pendingSelection = true;
      try {
         owner.clearProviderModel();
      } finally { owner.pendingSelection = false; }
      owner.selectionChanged = true;
      owner.refreshTimer.restart();
   }
}
