/*
 * Keeps a sorted list of boundary keys and a parallel list of values, where value i covers keys
 * from bound i up to but not including bound i + 1, and the key extremes serve as fixed outer
 * bounds. put overwrites a span and merges it with neighbours holding the same value, while get
 * finds the interval holding a key. The same object carries cursor state for walking the
 * intervals: setIteration or one of its shorthands positions the cursor, hasNext skips intervals
 * the filter rejects, and nextRange hands out segments. put does not adjust the cursor, so
 * changing the map during a walk leaves it pointing at stale indexes.
 */
package app.core;

import java.util.NoSuchElementException;

// Maps consecutive ranges of long keys to int values; also iterates over them.
public class RangeMap {
   /**
    * Starts with Long.MIN_VALUE, ends with Long.MAX_VALUE, is strictly increasing and holds
    * exactly one more entry than values.
    */
   private final LongList bounds;
   private final IntList values;
   /**
    * Value for keys that no put has covered.
    */
   private final int emptyValue;
   /**
    * Interval the cursor is currently in.
    */
   private int index;
   private RangeFilter filter;
   /**
    * Remaining iteration window [rangeStart, rangeEnd); it shrinks from the front when ascending
    * and from the back when descending.
    */
   private long rangeStart;
   private long rangeEnd;
   private boolean ascending;

   public RangeMap() {
      this(64, Integer.MIN_VALUE);
   }

   /**
    * Capacity is raised to at least 4; bounds gets one extra slot because it always holds one
    * entry more than values.
    */
   public RangeMap(int capacity, int emptyValue) {
      this.index = 0;
      this.filter = null;
      this.rangeStart = Long.MIN_VALUE;
      this.rangeEnd = Long.MAX_VALUE;
      this.ascending = true;
      this.emptyValue = emptyValue;
      if(capacity < 4) {
         capacity = 4;
      }

      this.bounds = new LongList(capacity + 1);
      this.values = new IntList(capacity);
      this.clear();
   }

   /**
    * Copies both lists but not the cursor, which starts out as in a freshly built map.
    */
   public RangeMap(RangeMap other) {
      this.index = 0;
      this.filter = null;
      this.rangeStart = Long.MIN_VALUE;
      this.rangeEnd = Long.MAX_VALUE;
      this.ascending = true;
      this.emptyValue = other.emptyValue;
      this.bounds = new LongList(other.bounds);
      this.values = new IntList(other.values);
   }

   public int getEmptyValue() {
      return this.emptyValue;
   }

   public int get(long key) {
      // The extreme keys are rejected because they serve as the fixed outer bounds.
      if(key != Long.MIN_VALUE && key != Long.MAX_VALUE) {
         int count = this.bounds.size();

         assert count >= 2 : count;

         // An exact hit means key starts interval position; otherwise the insertion point p means
         // key lies inside interval p - 1. Example: bounds [MIN, 10, 20, MAX] and values [E, 5, E]
         // make get(10) and get(15) return 5 and get(20) return E.
         int position = this.bounds.binarySearch(key);
         if(position < 0) {
            position = -position - 1;
            assert position > 0 && position < count : position + " " + count;

            return this.values.get(position - 1);
         } else {
            return this.values.get(position);
         }
      } else {
         throw new IllegalArgumentException("Invalid value: " + key);
      }
   }

   /**
    * Counts intervals, not keys, whose value differs from emptyValue.
    */
   public int countNonEmpty() {
      int count = 0;
      IntList values = this.values;

      for(int i = values.getSize() - 1; i >= 0; --i) {
         if(values.get(i) != this.emptyValue) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Leaves a single interval spanning all keys with emptyValue.
    */
   public void clear() {
      this.bounds.clear();
      this.values.clear();
      this.bounds.add(Long.MIN_VALUE);
      this.bounds.add(Long.MAX_VALUE);
      this.values.add(this.emptyValue);
   }

   public void putEntry(Segment segment) {
      this.put(segment.getStart(), segment.getEnd(), segment.getFlags());
   }

   /**
    * Overwrites [start, end) with value. Both ends are located by binary search, and the work
    * splits on whether each is already a bound; each branch drops the bounds strictly inside the
    * span, then adds or moves bounds at the two ends and merges with a neighbour whose value
    * matches.
    */
   public void put(long start, long end, int value) {
      if(start < end && start != Long.MIN_VALUE && end != Long.MAX_VALUE) {
         int count = this.bounds.size();

         assert count >= 2 : count;

         int startIndex = this.bounds.binarySearch(start);
         boolean startFound;
         if(startIndex < 0) {
            startIndex = -startIndex - 1;
            startFound = false;
         } else {
            startFound = true;
         }

         assert startIndex > 0 && startIndex < count : startIndex + " " + count;

         int endIndex = this.bounds.binarySearch(end);
         boolean endFound;
         if(endIndex < 0) {
            endIndex = -endIndex - 1;
            endFound = false;
         } else {
            endFound = true;
         }

         assert endIndex > 0 && endIndex < count : endIndex + " " + count;

         // start is already a bound, so the span begins exactly at interval startIndex.
         if(startFound) {
            assert startIndex != endIndex;

            // Both ends are bounds: drop everything between so start's interval runs to end, merge
            // with the following interval if it already has value, then set start's value and
            // merge backwards if the previous interval matches.
            if(endFound) {
               if(endIndex != startIndex + 1) {
                  this.bounds.removeRange(startIndex + 1, endIndex);
                  this.values.removeRange(startIndex + 1, endIndex);
                  endIndex = startIndex + 1;
               }

               if(this.values.get(endIndex) == value) {
                  this.bounds.removeAt(endIndex);
                  this.values.removeAt(endIndex);
               }

               if(this.values.get(startIndex) != value) {
                  this.values.set(startIndex, value);
                  if(this.values.get(startIndex - 1) == value) {
                     this.bounds.removeAt(startIndex);
                     this.values.removeAt(startIndex);
                  }
               }
            } else {
               // end lies inside interval endIndex - 1; delete the bounds in between, keeping only
               // the one that opens the interval containing end, so endIndex - startIndex becomes
               // 1 or 2.
               if(endIndex - startIndex > 2) {
                  this.bounds.removeRange(startIndex + 1, endIndex - 1);
                  this.values.removeRange(startIndex + 1, endIndex - 1);
                  endIndex = startIndex + 2;
               }

               // end is inside start's own interval: if the previous interval already has value,
               // move start's bound forward to end to extend it; otherwise split the interval,
               // giving [start, end) the new value and leaving the rest with the old one.
               if(endIndex - startIndex == 1) {
                  if(value != this.values.get(startIndex)) {
                     if(this.values.get(startIndex - 1) == value) {
                        this.bounds.set(startIndex, end);
                     } else {
                        this.bounds.insert(endIndex, end);
                        this.values.insert(startIndex, value);
                     }
                  }
               } else {
                  // end is inside the next interval: move that interval's start to end and merge
                  // it away if it already has value, then give start's interval the value and
                  // merge backwards as needed.
                  assert endIndex - startIndex == 2 : startIndex + " " + endIndex;

                  this.bounds.set(startIndex + 1, end);
                  if(this.values.get(startIndex + 1) == value) {
                     this.bounds.removeAt(startIndex + 1);
                     this.values.removeAt(startIndex + 1);
                  }

                  if(this.values.get(startIndex) != value) {
                     this.values.set(startIndex, value);
                     if(this.values.get(startIndex - 1) == value) {
                        this.bounds.removeAt(startIndex);
                        this.values.removeAt(startIndex);
                     }
                  }
               }
            }
         } else if(endFound) {
            // Only end is a bound: remove the bounds between start and end, then either move the
            // bound at end back to start when the interval beginning at end already has value, or
            // insert start with value; finally merge with the previous interval if it matches.
            if(endIndex - startIndex > 0) {
               this.bounds.removeRange(startIndex, endIndex);
               this.values.removeRange(startIndex, endIndex);
               endIndex = startIndex;
            }

            assert startIndex == endIndex : startIndex + " " + endIndex;

            if(value == this.values.get(endIndex)) {
               this.bounds.set(endIndex, start);
            } else {
               this.bounds.insert(startIndex, start);
               this.values.insert(startIndex, value);
            }

            if(value == this.values.get(startIndex - 1)) {
               this.bounds.removeAt(startIndex);
               this.values.removeAt(startIndex);
            }
         } else {
            // Neither end is a bound; before is the value covering start and after the value
            // covering end. Example on an empty map: put(10, 20, 5) gives before = after = E,
            // inserts bound 20 with E, then bound 10 with 5, yielding bounds [MIN, 10, 20, MAX]
            // and values [E, 5, E].
            int before = this.values.get(startIndex - 1);
            int after;
            if(startIndex != endIndex) {
               after = this.values.get(endIndex - 1);
               this.bounds.removeRange(startIndex, endIndex);
               this.values.removeRange(startIndex, endIndex);
               endIndex = startIndex;
            } else {
               after = before;
            }

            assert startIndex == endIndex : startIndex + " " + endIndex;

            // When after already equals value, no bound is needed at end because the span runs on
            // into it; the same holds for before at start below.
            if(value != after) {
               this.bounds.insert(endIndex, end);
               this.values.insert(endIndex, after);
            }

            if(value != before) {
               this.bounds.insert(startIndex, start);
               this.values.insert(startIndex, value);
            }
         }

      } else {
         throw new IllegalArgumentException("Invalid range: " + start + "-" + end);
      }
   }

   /**
    * Replays each interval of other whose value is not emptyValue, so intervals left empty in
    * other never clear anything here; both maps are asserted to share the same emptyValue.
    */
   public void putAll(RangeMap other) {
      assert this.emptyValue == other.emptyValue : this.emptyValue + " " + other.emptyValue;

      LongList otherBounds = other.bounds;
      IntList otherValues = other.values;
      int count = otherValues.getSize();

      for(int i = 0; i < count; ++i) {
         int value = otherValues.get(i);
         if(value != this.emptyValue) {
            this.put(otherBounds.get(i), otherBounds.get(i + 1), value);
         }
      }

   }

   public String toString() {
      return super.toString();
   }

   /**
    * Walks the whole key span ascending with a filter; the next three methods are likewise
    * shorthands for setIteration.
    */
   public void setFilter(RangeFilter filter) {
      this.setIteration(Long.MIN_VALUE, Long.MAX_VALUE, filter, true);
   }

   public void setFilterDirected(RangeFilter filter, boolean ascending) {
      this.setIteration(Long.MIN_VALUE, Long.MAX_VALUE, filter, ascending);
   }

   public void setRange(long start, long end, boolean ascending) {
      this.setIteration(start, end, (RangeFilter)null, ascending);
   }

   public void setRangeFilter(long start, long end, RangeFilter filter) {
      this.setIteration(start, end, filter, true);
   }

   /**
    * Ascending puts index on the interval containing start; descending puts it on the interval
    * that contains end or ends exactly at it. Example with bounds [MIN, 10, 20, MAX]: ascending
    * from 12 gives index 1, and descending to 20 also gives index 1.
    */
   public void setIteration(long start, long end, RangeFilter filter, boolean ascending) {
      this.rangeStart = start;
      this.rangeEnd = end;
      this.filter = filter;
      this.ascending = ascending;
      int insertPoint;
      if(ascending) {
         this.index = this.bounds.binarySearch(this.rangeStart);
         if(this.index < 0) {
            insertPoint = -(this.index + 1);
            this.index = insertPoint;
            assert insertPoint > 0 && insertPoint < this.bounds.size() : insertPoint;

            --this.index;
         }
      } else {
         this.index = this.bounds.binarySearch(this.rangeEnd);
         if(this.index < 0) {
            this.index = -(this.index + 1);
            insertPoint = this.index;
            assert insertPoint > 0 && insertPoint < this.bounds.size() : insertPoint;
         }

         --this.index;
      }

   }

   /**
    * Skips intervals the filter rejects by moving index and pulling the window edge past them. It
    * stops on an accepted interval without consuming it, so repeated calls give the same answer.
    * Call it before nextRange whenever a filter is set, because nextRange asserts the current
    * interval is accepted.
    */
   public boolean hasNext() {
      if(this.ascending) {
         IntList values = this.values;
         LongList bounds = this.bounds;
         int count = values.getSize();

         while(this.rangeStart < this.rangeEnd && this.index < count) {
            if(this.filter == null || this.filter.accept(values.get(this.index))) {
               return true;
            }

            ++this.index;
            this.rangeStart = bounds.get(this.index);
         }

         return false;
      } else {
         IntList values = this.values;
         LongList bounds = this.bounds;

         while(this.rangeStart < this.rangeEnd && this.index >= 0) {
            if(this.filter == null || this.filter.accept(values.get(this.index))) {
               return true;
            }

            this.rangeEnd = bounds.get(this.index);
            --this.index;
         }

         return false;
      }
   }

   public Segment next(Segment segment) {
      return this.nextRange(segment, 0L);
   }

   // Fills the segment with the next range, at most maxLength long when maxLength is positive.
   public Segment nextRange(Segment segment, long maxLength) {
      assert this.filter == null || this.filter.accept(this.values.get(this.index));

      // An exhausted window throws NoSuchElementException.
      if(this.rangeStart >= this.rangeEnd) {
         throw new NoSuchElementException();
      } else {
         // Ascending: the segment ends at the interval's end bound or at rangeEnd, whichever comes
         // first, and is then shortened to maxLength. index moves on only when the bound is
         // reached, so a shortened segment leaves the cursor in the same interval. Example: bounds
         // [MIN, 10, 20, MAX], a window from 12 and maxLength 3 yield [12, 15), [15, 18) and then
         // [18, 20) before the next interval.
         if(this.ascending) {
            long segmentStart = this.rangeStart;
            long boundary = this.bounds.get(this.index + 1);
            long segmentEnd = boundary;
            if(segmentEnd > this.rangeEnd) {
               segmentEnd = this.rangeEnd;
            }

            if(maxLength > 0L && segmentEnd - segmentStart > maxLength) {
               segmentEnd = segmentStart + maxLength;
            }

            segment.set(segmentStart, segmentEnd, this.values.get(this.index));
            this.rangeStart = segmentEnd;
            if(this.rangeStart == boundary) {
               ++this.index;
            }
         } else {
            // Descending mirrors this: segments are cut from rangeEnd back toward the interval's
            // start bound, and index drops once that bound is reached.
            long boundary = this.bounds.get(this.index);
            long segmentEnd = this.rangeEnd;
            long segmentStart = boundary;
            if(segmentStart < this.rangeStart) {
               segmentStart = this.rangeStart;
            }

            if(maxLength > 0L && segmentEnd - segmentStart > maxLength) {
               segmentStart = segmentEnd - maxLength;
            }

            segment.set(segmentStart, segmentEnd, this.values.get(this.index));
            this.rangeEnd = segmentStart;
            if(this.rangeEnd == boundary) {
               --this.index;
            }
         }

         return segment;
      }
   }

   /**
    * Compares bounds and values only; cursor position, window and filter are ignored.
    */
   public boolean equals(Object obj) {
      if(obj != null && obj instanceof RangeMap) {
         RangeMap other = (RangeMap)obj;
         if(this.bounds.size() == other.bounds.size()) {
            assert this.values.getSize() == other.values.getSize();

            for(int i = this.bounds.size() - 1; i >= 0; --i) {
               if(this.bounds.get(i) != other.bounds.get(i)) {
                  return false;
               }
            }

            for(int i = this.values.getSize() - 1; i >= 0; --i) {
               if(this.values.get(i) != other.values.get(i)) {
                  return false;
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * XOR of the values only; equal maps have equal values, so they hash alike.
    */
   public int hashCode() {
      int hash = 0;

      for(int i = this.values.getSize() - 1; i >= 0; --i) {
         hash ^= this.values.get(i);
      }

      return hash;
   }
}
