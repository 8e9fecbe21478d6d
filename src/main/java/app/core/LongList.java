package app.core;

/** An <code>ArrayList</code>-like object for <code>long</code> values. */
public class LongList implements Comparable {
   /** The array of <code>long</code> values. */
   private long[] values;
   /** The number of values that are stored. */
   private int size = 0;
   
   public LongList() { this(4); }
   
   /** Creates a new array of <code>long</code> values.
    * @param capacity  the initial capacity of the array. */
   public LongList(int capacity) {
      values = new long[capacity];
   }
   
   /** Creates a copy of an existing array of <code>long</code> values.
    * @param list  an array of <code>long</code> values. */
   public LongList(LongList list) {
      values = new long[list.values.length];
      size = list.size;
      // USE SYSTEM ARRAYCOPY
      if (size > 0) System.arraycopy(list.values, 0, values, 0, size);
   }

   /** Ensures that the values array has at least <code>size</code> entries.
    * @param size  the required minimum number of entries. */
   public void ensureCapacity(int size) {
      int oldCapacity = values.length;
      if (size > oldCapacity) {
         long oldData[] = values;
         int newCapacity = (oldCapacity * 3) / 2 + 1;
         if (newCapacity < size) newCapacity = size;
         values = new long[newCapacity];
         System.arraycopy(oldData, 0, values, 0, this.size);
      }
   }
   
   /** Adds a <code>long</code> value to the array.
    * @param value  the value to be added. */
   public void add(long value) {
      insert(size, value);
   }
   
   /** Inserts a <code>long</code> value into the array at a specified index.
    * @param index  the index at which the value is stored.
    * @param value  the value to be inserted. */
   public final void insert(int index, long value) {
      if ((index > size) || (index < 0))
         throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
      ensureCapacity(size + 1);
      // USE SYSTEM ARRAYCOPY
      if (index < size) System.arraycopy(values, index, values, index + 1, size - index);
      values[index] = value;
      size++;
   }
   
   /** Returns the <code>long</code> value at a specified index.
    * @param index  the index of the <code>long</code> value to return.
    * @return  the <code>long</code> value at a specified index. */
   public long get(int index) {
      if (index >= size || index < 0)
         throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
      return values[index];
   }
   
   /** Sets the <code>long</code> value at the index specified.
    * @param index  the index of the <code>long</code> value to set.
    * @param value  the <code>long</code> value. */
   public void set(int index, long value) {
      if (index >= size || index < 0)
         throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
      values[index] = value;
   }
   
   /** Removes all the values from the array. */
   public final void clear() {
      // CLEAR THE ARRAY
      size = 0;
   }
   
   /** Returns the number of elements in the array. */
   public int size() { return size; }
   
   /** Removes a <code>long</code> value from the array.
    * @param index  the index of the <code>long</code> value to be removed. */
   public final long removeAt(int index) {
      if (index >= size || index < 0)
         throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
      long oldValue = values[index];    
      // USE SYSTEM ARRAYCOPY
      int numMoved = size - index - 1;
      if (numMoved > 0) System.arraycopy(values, index+1, values, index, numMoved);
      size--;
      return oldValue;
   }
   
   /* Removes <code>long</code> values in the array in a given index range.
    * @param fromIndex  the starting index of the range.
    * @param toIndex  the ending index of the range. */
   public void removeRange(int fromIndex, int toIndex) {
      if (fromIndex >= toIndex || fromIndex < 0 || fromIndex >= size ||
            toIndex <= 0 || toIndex > size)
         throw new IndexOutOfBoundsException("Range: "+fromIndex+"-"+toIndex);
      int numMoved = size - toIndex;
      // USE SYSTEM ARRAYCOPY
      if (numMoved > 0) System.arraycopy(values, toIndex, values, fromIndex, numMoved);
      size -= toIndex - fromIndex;
   }
   
   /** Searches for the specified <code>long</code> value in the sorted array
    * using the binary search algorithm.
    * @param key  the value to be searched.
    * @return  the index of the value; or else its negative insertion point - 1
    * if the value is not in the array. */
   public int binarySearch(long key) {
      if (size == 0) return -1;
      int low = 0, high = size - 1;
      long[] array = values;
      while (low <= high) {
         int mid = (low + high) >> 1;
         long midVal = array[mid];
         if (midVal < key)
            low = mid + 1;
         else if (midVal > key)
            high = mid - 1;
         else
            return mid;
      }
      return -(low + 1);
   }
   
   /** Returns <code>true</code> if this array is equal to the object specified.
    * @param o  the object to be compared.
    * @return  <code>true</code> if this array is equal to the object specified. */
   public boolean equals(Object o) {
      if (o == null || !(o instanceof LongList))
         return false;
      LongList l = (LongList) o;
      if (l.size != size)
         return false;
      long[] longs1 = values;
      long[] longs2 = l.values;
      for (int i = size - 1; i >= 0; i--) {
         long obj1 = longs1[i];
         long obj2 = longs2[i];
         if (obj1 != obj2)
            return false;
      }
      return true;
   }
   
   /** Returns a computed hash code for this array instance.
    * @return  a computed hash code for this array instance. */
   public int hashCode() {
      long l = 5381;
      long[] longs = values;
      for (int i = size - 1; i >= 0; i--) l += (l << 5) + longs[i];
      return (int) (((l ^ (l >>> 32)) & 0xFFFFFFFF));
   }
   
   /** Returns a <code>java.lang.String</code> representation of the array.
    * @return  a <code>java.lang.String</code> representation of the array.
    * @see java.lang.String */
   public String toString() { return super.toString(); }
   
   /** Compares this array with the one specified.
    * @param o  the object to be compared with this one.
    * @return  the value <code>0</code> if <code>o</code> is equal to this array;
    * a value less than <code>0</code> if this array is lexicographically less than
    * the value specified; or a value greater than <code>0</code> if this array is
    * lexicographically greater than the value specified. */
   public int compareTo(Object o) {
      if (o == null) return 1;
      LongList l = (LongList) o;
      int i = Math.min(size, l.size);
      long[] longs = values, longs1 = l.values;
      for (int j = 0; j < i; j++) {
         if (longs[j] != longs1[j]) return (longs[j] < longs1[j]) ? -1 : 1;
      }
      if (size == l.size) return 0;
      return size >= l.size ? 1 : -1;
   }
}
