/*
 * Growable list of primitive ints backed by an array, with list-style insert, remove and search
 * plus lexicographic comparison. Only the first size slots are meaningful; capacity grows by about
 * half on demand and never shrinks, and clear only resets size. get, set, insert, removeAt and
 * removeRange check indexes against size and throw IndexOutOfBoundsException. equals, hashCode and
 * compareTo look only at the stored elements, so spare capacity never affects them.
 */
package app.core;

import java.util.Arrays;

public class IntList implements Comparable {
   private int[] elements;
   private int size;

   public IntList() {
      this(4);
   }

   public IntList(int capacity) {
      this.size = 0;
      this.elements = new int[capacity];
   }

   /**
    * Copies the other list's capacity and stored elements into a new array, so later changes to
    * either list don't reach the other.
    */
   public IntList(IntList other) {
      this.size = 0;
      this.elements = new int[other.elements.length];
      this.size = other.size;
      if(this.size > 0) {
         System.arraycopy(other.elements, 0, this.elements, 0, this.size);
      }

   }

   public void ensureCapacity(int minCapacity) {
      int capacity = this.elements.length;
      if(minCapacity > capacity) {
         int[] oldElements = this.elements;
         // Precedence makes this ((2c + c) >> 1) and the next line adds one: capacity 4 grows to
         // 7, then 11. A larger request wins when that growth falls short.
         capacity = (capacity << 1) + capacity >> 1;
         ++capacity;
         if(capacity < minCapacity) {
            capacity = minCapacity;
         }

         this.elements = new int[capacity];
         System.arraycopy(oldElements, 0, this.elements, 0, this.size);
      }

   }

   public void add(int value) {
      this.insert(this.size, value);
   }

   public final void insert(int index, int value) {
      // index may equal size, which appends; anything beyond that throws.
      if(index <= this.size && index >= 0) {
         this.ensureCapacity(this.size + 1);
         if(index < this.size) {
            // Shifts the tail one slot right to open the gap at index.
            System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
         }

         this.elements[index] = value;
         ++this.size;
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   public int get(int index) {
      if(index < this.size && index >= 0) {
         return this.elements[index];
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   public void set(int index, int value) {
      if(index < this.size && index >= 0) {
         this.elements[index] = value;
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   public final void clear() {
      this.size = 0;
   }

   public int getSize() {
      return this.size;
   }

   public final int removeAt(int index) {
      if(index < this.size && index >= 0) {
         int removed = this.elements[index];
         int moved = this.size - index - 1;
         if(moved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, moved);
         }

         --this.size;
         return removed;
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   public void removeRange(int from, int to) {
      // from is inclusive and to exclusive; the range must be non-empty and lie within the stored
      // elements.
      if(from < to && from >= 0 && from < this.size && to > 0 && to <= this.size) {
         int moved = this.size - to;
         if(moved > 0) {
            System.arraycopy(this.elements, to, this.elements, from, moved);
         }

         this.size -= to - from;
      } else {
         throw new IndexOutOfBoundsException("Range: " + from + "-" + to);
      }
   }

   public final boolean remove(int value) {
      // indexOf returns the last occurrence, so with duplicates only the last copy is removed.
      int index = this.indexOf(value);
      if(index != -1) {
         this.removeAt(index);
         return true;
      } else {
         return false;
      }
   }

   public final int indexOf(int value) {
      int[] elements = this.elements;
      // Searches from the end, so with duplicates the highest index is returned; -1 when the value
      // is absent.
      int i = this.size - 1;

      while(i >= 0) {
         if(elements[i] == value) {
            return i;
         }

         --i;
      }

      return -1;
   }

   public final int indexOfList(IntList pattern, int fromIndex) {
      return indexOfArray(this.elements, this.size, pattern.elements, pattern.size, fromIndex);
   }

   /**
    * Finds the next position holding the pattern's first element, then compares the rest element
    * by element. Example: source [1,2,1,3] and pattern [1,3] from 0 fails at position 0 on 2
    * versus 3 and matches at position 2.
    */
   private static int indexOfArray(int[] source, int sourceSize, int[] pattern, int patternSize, int fromIndex) {
      if(fromIndex >= sourceSize) {
         // Past the end, an empty pattern matches at sourceSize and any other pattern fails.
         return patternSize == 0?sourceSize:-1;
      }

      if(fromIndex < 0) {
         fromIndex = 0;
      }

      if(patternSize == 0) {
         return fromIndex;
      }

      int first = pattern[0];
      int position = fromIndex;
      // A match can start no later than here; a pattern longer than the source makes this
      // negative, so the search returns -1 at once.
      int lastStart = sourceSize - patternSize;

      search:
      while(true) {
         if(position <= lastStart && source[position] != first) {
            ++position;
            continue;
         }

         if(position > lastStart) {
            return -1;
         }

         int sourceIndex = position + 1;
         int sourceEnd = sourceIndex + patternSize - 1;
         int patternIndex = 1;

         while(sourceIndex < sourceEnd) {
            if(source[sourceIndex++] != pattern[patternIndex++]) {
               ++position;
               continue search;
            }
         }

         return position;
      }
   }

   public int max(int defaultValue) {
      if(this.size == 0) {
         return defaultValue;
      } else {
         int[] elements = this.elements;
         // Starts from element 0 and scans the rest downward, so index 0 is not compared twice.
         int result = elements[0];

         for(int i = this.size - 1; i > 0; --i) {
            if(result < elements[i]) {
               result = elements[i];
            }
         }

         return result;
      }
   }

   public void sort() {
      if(this.size > 0) {
         Arrays.sort(this.elements, 0, this.size);
      }

   }

   public int[] toArray() {
      int[] result = new int[this.size];
      if(this.size > 0) {
         System.arraycopy(this.elements, 0, result, 0, this.size);
      }

      return result;
   }

   public boolean equals(Object obj) {
      if(obj != null && obj instanceof IntList) {
         IntList other = (IntList)obj;
         if(other.size == this.size) {
            int[] elements = this.elements;
            int[] otherElements = other.elements;
            int i = this.size - 1;

            while(i >= 0) {
               if(elements[i] != otherElements[i]) {
                  return false;
               }

               --i;
            }

            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      int hash = 5381;
      int[] elements = this.elements;

      for(int i = this.size - 1; i >= 0; --i) {
         // Equivalent to hash = hash * 33 + element, fed from the last element to the first,
         // starting at 5381.
         hash += (hash << 5) + elements[i];
      }

      return hash;
   }

   public String toString() {
      return super.toString();
   }

   /**
    * Compares count elements from start in both lists, returning -1, 0 or 1. The backing arrays
    * are read without a size check, so start + count must stay within both lists' stored elements.
    */
   public int compareRange(IntList other, int start, int count) {
      int[] elements = this.elements;
      int[] otherElements = other.elements;
      int index = start;

      while(--count >= 0) {
         if(elements[index] != otherElements[index]) {
            return elements[index] < otherElements[index]?-1:1;
         }

         ++index;
      }

      return 0;
   }

   /**
    * Lexicographic order of the stored elements; when one list is a prefix of the other the result
    * is the size difference rather than just -1 or 1. null sorts before any list, and a
    * non-IntList argument throws ClassCastException.
    */
   public int compareTo(Object obj) {
      if(obj == null) {
         return 1;
      } else {
         IntList other = (IntList)obj;
         int common = Math.min(this.size, other.size);
         int[] elements = this.elements;
         int[] otherElements = other.elements;

         for(int i = 0; i < common; ++i) {
            if(elements[i] != otherElements[i]) {
               if(elements[i] < otherElements[i]) {
                  return -1;
               }

               return 1;
            }
         }

         return this.size - other.size;
      }
   }
}
