package app.core;

/** Some useful number related methods. */
public class NumberUtil {
   /** Utility class - never called. */
   private NumberUtil() { }

   /** Constants used for determining the digit count of a number. */
   private final static int[] limits =
      {0, 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};

   /** Finds the number of digits in an <code>int</code> value, whether positive
    * or negative.
    * @param  n  the <code>int</code> value to find the length of.
    * @return  the number of digits in an <code>int</code> value. */
   public static int digitCount(int n) {
      if (n == 0) return 1;
      if (n < 0) n = -n;
      int c = 1;
      while (n > limits[c]) c++;
      return c;
   }

   /** Compares two <code>int</code> values and returns the result as an <code>int</code>.
    * @param n1  the first int to compare.
    * @param n2  the second int to compare.
    * @return  the value <code>0</code> if <code>n1 == n2</code>;
    * a value less than <code>0</code> if <code>n1 < n2</code>;
    * or a value greater than <code>0</code> if <code>n1 > n2</code>.
    */
   public static int compareInt(int n1, int n2) {
      return (n1 < n2 ? -1 : (n1 > n2 ? 1 : 0));
   }

   /** Sorts the <code>int</code> value list and reduces it to the values that
    * occur most frequently within it.
    * @param list  the array of <code>int</code> values to process.
    * @return  the same <code>IntList</code>, holding the most frequent values in order. */
   public static IntList sortByFrequency(IntList list) {
      if (list == null) return null;
      // SHORT-CIRCUIT IF THE LIST IS EMPTY ALREADY
      int size = list.getSize();
      if (size <= 0) return list;
      list.sort();
      // INITALIZE FREQUENCY VARIABLES WITHIN THE LOOP
      int previous = 0, value = 0, maxFreq = 1, currentFreq = 1;
      previous = list.get(0);
      // INITIALIZE COUNTS FOR COPYING VALUES REQUIRED
      int count = 0;
      for (int i = 1; i < size; i++) {
         value = list.get(i);
         if (value == previous) {
            currentFreq++;
         } else {
            // COPY POSSIBLE PREVIOUS VALUES
            if (currentFreq == maxFreq) {
               // COPY TO NEXT INDEX; REPLACE VALUE
               list.set(count++, previous);
            } else if (currentFreq > maxFreq) {
               maxFreq = currentFreq;
               count = 0;  // REMOVE THE REST
               list.set(count++, previous);
            }
            previous = value;
            currentFreq = 1;
         }
      }
      // ATLEAST COPY THE TRAILING VALUE IF NECESSARY
      if (currentFreq == maxFreq) {
         list.set(count++, previous);
      } else if (currentFreq > maxFreq) {
         count = 0;
         list.set(count++, previous);
      }
      if (count < size) list.removeRange(count, size);
      return list;
   }
}
