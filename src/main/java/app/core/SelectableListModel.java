/*
 * Abstract combo box model that keeps the selected item and a listener list and sends
 * ListDataEvents to those listeners; subclasses supply the items through getSize and getElementAt.
 */
package app.core;

import java.util.EventListener;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class SelectableListModel implements ComboBoxModel {

  protected final CopyOnWriteListenerList listeners = new CopyOnWriteListenerList();
  protected Object selectedItem = null;
  
  public SelectableListModel() {
  }
  
  public void fireContentsChanged(int index0, int index1) {
    // A null or empty listener array skips building the event; listeners are called from the last
    // registered to the first.
    EventListener[] listeners_array = listeners.getListeners();
    if (listeners_array == null || listeners_array.length == 0) return;
    
    ListDataEvent ev = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
    for (int i = listeners_array.length - 1; i >= 0; i--) {
      ((ListDataListener)listeners_array[i]).contentsChanged(ev);
    }
  }
  
  public void fireIntervalAdded(int index0, int index1) { 
    // Same skip-on-empty and reverse order as fireContentsChanged, with an INTERVAL_ADDED event.
    EventListener[] listeners_array = listeners.getListeners();
    if (listeners_array == null || listeners_array.length == 0) return;
    
    ListDataEvent ev = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1);
    for (int i = listeners_array.length - 1; i >= 0; i--) {
      ((ListDataListener)listeners_array[i]).intervalAdded(ev);
    }
  }
  
  public void fireIntervalRemoved(int index0, int index1) {
    // Same pattern again, with an INTERVAL_REMOVED event.
    EventListener[] listeners_array = listeners.getListeners(); 
    if (listeners_array == null || listeners_array.length == 0) return;
    
    ListDataEvent ev = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index0, index1); 
    for (int i = listeners_array.length - 1; i >= 0; i--) {
      ((ListDataListener)listeners_array[i]).intervalRemoved(ev);
    }
  }
  
  /**
   * Set the value of the selected item. The selected item can be null.
   * @param selectedItem The combo box value or null for no selection.
   */
  public void setSelectedItem(Object selectedItem) {
    // Compares by identity, so an equal but distinct object still counts as a change; the -1 range
    // is the one Swing's DefaultComboBoxModel uses to report a selection change.
    if (selectedItem != this.selectedItem) {
      this.selectedItem = selectedItem; 
      fireContentsChanged(-1, -1);
    }
  }

  // implements javax.swing.ComboBoxModel
  public Object getSelectedItem() {
    return selectedItem;
  }

  // implements javax.swing.ListModel
  public void addListDataListener(ListDataListener l) {
    listeners.addListener(l);
  }

  // implements javax.swing.ListModel
  public void removeListDataListener(ListDataListener l) {
    listeners.removeListener(l);
  }

}
