/*
 * Iterates over the displayed rows of an ArticleTabPanel, first in its accepted panel and then in
 * its rejected panel, producing one ArticleStatus per row. hasNext and next share the current
 * panel and row index, so either call can move to the next panel. Removal is not supported.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

class NodeIterator implements java.util.Iterator {
  
  private ToolPanel currentNode;
  private int currentIndex;
  final ArticleTabPanel owner;

  public NodeIterator(ArticleTabPanel tabs) {
    owner = tabs;
    currentNode = tabs.getAcceptedPanel();
    currentIndex = 0; 
  }
  
  public boolean hasNext() {
    if (currentNode != null) {
      GridTable table = currentNode.table;
      if (currentIndex < table.getDisplayedRowCount()) return true;
      // Once the accepted panel runs out, continue from row 0 of the rejected panel. Running out
      // there clears currentNode, which ends the iteration.
      if (currentNode == this.owner.getAcceptedPanel()) {
        currentNode = this.owner.getRejectedPanel();
        currentIndex = 0;
        return hasNext();
      } else {
        currentNode = null;
      }      
    }
    return false;
  }
  
  public ArticleStatus next() {
    if (currentNode != null) {
      GridTable table = currentNode.table;
      if (currentIndex < table.getDisplayedRowCount()) return currentNode.getItemAt(currentIndex++, true);
      if (currentNode == this.owner.getAcceptedPanel()) {
        currentNode = this.owner.getRejectedPanel();
        currentIndex = 0;
        return next();
      } else {
        currentNode = null;
      }
    } 
    // Reached only after both panels have no rows left.
    throw new NoSuchElementException();
  }
  
  public void remove() {
    throw new UnsupportedOperationException();
  }
  
}
