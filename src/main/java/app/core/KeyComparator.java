/*
 * Orders objects by the int key a subclass extracts, with null before any non-null object.
 */
package app.core;

import java.util.Comparator;

public abstract class KeyComparator implements Comparator{

 protected abstract int keyOf(Object e);

 public int compare(Object el1, Object el2) {
  if (el1 == null)
   return (el2 == null) ? 0 : -1;
  else if (el2 == null)
   return (1);
  final int k1 = keyOf(el1);
  final int k2 = keyOf(el2);
  // Explicit comparison avoids the overflow that k1 - k2 would give for keys far apart.
  return ((k1 == k2) ? 0 : ((k1 < k2) ? -1 : 1));
 }
}
