/*
 * Holds int-array rows that share one column count, taken from element 0 of the first row added.
 * Each row keeps per-column values from index 9 and a second per-column block directly after them.
 * The queries scan all rows to count columns no row fills, find a column's first positive value in
 * the second block, or build records from rows with a nonzero value in a column. clear empties the
 * rows and resets the count so the next row fixes it again.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public class RecordTable implements Icons {
   protected final ArrayList rows = new ArrayList(4);
   private int columnCount = 0;

   public int rowCount() {
      return this.rows.size();
   }

   public int[] getRow(int index) {
      return (int[])this.rows.get(index);
   }

   public void addRow(int[] row) {
      if(this.rows.size() == 0) {
         // The first row fixes the width; with assertions enabled, a later row with a different
         // element 0 fails.
         this.columnCount = row[0];
      }

      assert this.columnCount == row[0] : this.columnCount + " " + row[0];

      this.rows.add(row);
   }

   public int getColumnCount() {
      return this.columnCount;
   }

   // column values of a row start at index 9
   public int countNonEmptyColumns() {
      if(this.columnCount == 0) {
         return 0;
      } else {
         // The result counts columns left at 0 in every row; for example, with three columns and
         // only column 1 ever nonzero, it returns 2.
         boolean[] seen = new boolean[this.columnCount];
         Iterator iterator = this.rows.iterator();

         while(iterator.hasNext()) {
            int[] row = (int[])iterator.next();
            // A row whose element 1 equals the column count makes the whole result 0.
            if(row[1] == this.columnCount) {
               return 0;
            }

            for(int col = 0; col < this.columnCount; ++col) {
               if(!seen[col] && row[9 + col] != 0) {
                  seen[col] = true;
               }
            }
         }

         int count = 0;

         for(int col = 0; col < this.columnCount; ++col) {
            if(!seen[col]) {
               ++count;
            }
         }

         return count;
      }
   }

   public int firstValueInColumn(int column) {
      // Skips the first block of columnCount values to reach the second block.
      int index = 9 + this.columnCount + column;
      Iterator iterator = this.rows.iterator();

      int[] row;
      do {
         if(!iterator.hasNext()) {
            // Returns 0 when no row holds a positive value in that column.
            return 0;
         }

         row = (int[])iterator.next();
      } while(row[index] <= 0);

      return row[index];
   }

   public LazyRecord[] rowsWithColumn(int column) {
      assert column >= 0 && column < this.columnCount : column;

      int count = 0;
      Iterator iterator = this.rows.iterator();

      while(iterator.hasNext()) {
         int[] row = (int[])iterator.next();
         if(row[9 + column] != 0) {
            ++count;
         }
      }

      if(count == 0) {
         // Null, not an empty array, when no row has a nonzero value in the column.
         return null;
      } else {
         LazyRecord[] records = new LazyRecord[count];
         int filled = 0;
         Iterator rowIterator = this.rows.iterator();

         while(rowIterator.hasNext()) {
            int[] row = (int[])rowIterator.next();
            if(row[9 + column] != 0) {
               // The value is widened as unsigned, so -1 becomes 4294967295.
               records[filled++] = new LazyRecord(row[3], row[2], (long)row[9 + column] & 4294967295L);
            }
         }

         assert filled == count : filled + " " + count;

         return records;
      }
   }

   public void clear() {
      this.rows.clear();
      this.columnCount = 0;
   }
}
