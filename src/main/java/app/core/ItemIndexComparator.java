/*
 * Orders ArticleStatus objects by ascending getStage value; null sorts first, and two nulls
 * compare equal.
 */
package app.core;

import java.util.Comparator;

public class ItemIndexComparator implements Comparator {

  public int compare(Object ol, Object or) {
    if (ol == null) return or == null? 0: -1;
    if (or == null) return 1;
    ArticleStatus itema = (ArticleStatus) ol, itemb = (ArticleStatus) or;
    int indexa = itema.getStage(), indexb = itemb.getStage();
    // Uses explicit comparisons rather than subtraction, so extreme stage values cannot overflow.
    return indexa == indexb? 0: indexa < indexb? -1: 1;
  }

}
