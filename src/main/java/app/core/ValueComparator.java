/*
 * Orders FileNode objects by passing their short paths to the delegate comparator; an argument
 * that is not a FileNode throws ClassCastException.
 */
package app.core;

import java.util.Comparator;

public class ValueComparator implements Comparator {
   protected final Comparator delegate;

   public ValueComparator(Comparator delegate) {
      this.delegate = delegate;
   }

   public int compare(Object first, Object second) {
      return this.delegate.compare(((FileNode)first).getShortPath(), ((FileNode)second).getShortPath());
   }

   public boolean equals(Object obj) {
      return super.equals(obj);
   }
}
