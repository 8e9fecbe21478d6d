/*
 * Orders ArticleOverview values by their timestamp in seconds, earlier first, and places null
 * before any non-null value.
 */
package app.core;

import java.util.Comparator;

public class DateComparator implements Comparator {
   public int compare(Object o1, Object o2) {
      if (o1 == null) return o2 == null ? 0 : -1;
      if (o2 == null) return 1;
      long i1 = ((ArticleOverview) o1).getTimestampSeconds();
      long i2 = ((ArticleOverview) o2).getTimestampSeconds();
      if (i1 == i2) return 0;
      return i1 < i2 ? -1 : 1;
   }
}
