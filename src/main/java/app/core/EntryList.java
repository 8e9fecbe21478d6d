package app.core;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A class of expandable arrays of course items. Similar to <code>java.util.ArrayList</code>.
 * The pool of the courses held incorporates a comparator, to enable rapid sorting of
 * the course pool.
 * @see FlaggedValue
 */
public class EntryList {
   /** The elements of the list, analogous to <code>ArrayList.elementData</code>. */
   private FlaggedValue[] items = new FlaggedValue[4];
   /** The number of elements in the list, analogous to <code>ArrayList.size</code>. */
   private int count = 0;
   /** Stores a model-independent comparator for sorting of the media courses held. */
   private Comparator comparator = null;
   
   /** Constructs a course pool with the initial course count of 4. */
   public EntryList() { this(4); }

   /** Constructs a course pool with the specified number of initial course counts.
    * @param initialCourseCount  the desired number of initial rows in the course pool. */
   public EntryList(int initialCourseCount) {
      items = new FlaggedValue[initialCourseCount];
   }

   public void setComparator(Comparator comparator) {  this.comparator = comparator; }
   public FlaggedValue get(int index) {
      if (index >= 0 && index < count) return items[index];
      throw new IndexOutOfBoundsException("index = " + index);
   }
   FlaggedValue[] getItems() {  return items; }
   public int size() { return count; }
   public void add(FlaggedValue row) { addOrdered(row, false);  }
      
   public void addOrdered(FlaggedValue row, boolean implicitOrder) {
      if (row == null) return;
      if (implicitOrder) insert(findInsertIndex(row), row);
      else insert(count, row);  // faster operation
   }

   public final void insert(int index, FlaggedValue element) {
      if ((index > count) || (index < 0))
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
      ensureCapacity(count + 1);
      if (index < count)
         System.arraycopy(items, index, items, index + 1, count - index);
      items[index] = element;
      count++;
   }

   public void addAll(EntryList ec) {  insertAll(count, ec); }

   public void insertAll(int index, EntryList ec) {
      if (index > count || index < 0)
         throw new IndexOutOfBoundsException(
               Integer.toString(index) + ", " + Integer.toString(count));
      if (ec == null || ec.size() == 0) return;
      int ec_size = ec.size();
      ensureCapacity(count + ec_size);
      if (index < count)
         System.arraycopy(items, index, items, index + ec_size, count - index);
      System.arraycopy(ec.items, 0, items, index, ec_size);
      count += ec_size;
   }

   public final FlaggedValue removeAt(int index) {
      if (index >= count || index < 0)
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
      FlaggedValue oldValue = items[index];
      int numMoved = count - index - 1;
      if (numMoved > 0)
         System.arraycopy(items, index + 1, items, index, numMoved);
      items[--count] = null;
      return oldValue;
   }

   public void sort() {
      if (comparator == null || count == 0) return;
      Arrays.sort(items, 0, count, comparator);
   }
   
   protected final int findInsertIndex(FlaggedValue anEntry) {
      if (comparator == null) return count;
      int low = 0;
      int high = count - 1;
      while (low <= high) {
         int mid = (low + high) / 2;
         FlaggedValue midVal = items[mid];
         int cmp = comparator.compare(midVal, anEntry);
         if (cmp < 0)
            low = mid + 1;
         else if (cmp > 0)
            high = mid - 1;
         else
            return mid; // key found
      }
      // insertion point
      return low;
   }

   protected final void ensureCapacity(int minCapacity) {
      int oldCapacity = items.length;
      if (minCapacity > oldCapacity) {
         FlaggedValue oldData[] = items;
         int newCapacity = (oldCapacity * 3) / 2 + 1;
         if (newCapacity < minCapacity) newCapacity = minCapacity;
         items = new FlaggedValue[newCapacity];
         System.arraycopy(oldData, 0, items, 0, count);
      }
   }

   protected final void clear() {
      for (int index = count-1; index >= 0; index--)
         items[index] = null;
      count = 0;
   }

   public final int indexOf(FlaggedValue elem) {
      FlaggedValue[] es = items;
      for (int index = count-1; index >= 0; index--)
         if (es[index] == elem) return index;
      return -1;  // not found
   }
}
