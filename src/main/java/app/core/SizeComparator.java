/*
 * Orders ArticleOverview objects by ascending size and puts nulls before any non-null value.
 */
package app.core;

import java.util.Comparator;

public class SizeComparator implements Comparator {
   public int compare(Object first, Object second) {
      if(first == null) {
         return second == null?0:-1;
      } else if(second == null) {
         return 1;
      } else {
         long firstValue = ((ArticleOverview)first).getSize();
         long secondValue = ((ArticleOverview)second).getSize();
         if(firstValue == secondValue) {
            return 0;
         } else {
            // Comparing instead of subtracting keeps the long sizes from overflowing an int; for
            // example, sizes 5 and 9 give -1.
            return firstValue < secondValue?-1:1;
         }
      }
   }
}
