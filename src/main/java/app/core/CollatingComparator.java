package app.core;

import java.util.Comparator;

/**
 * Implements sort order for generic objects.
 */
public final class CollatingComparator implements Comparator {

  private final WeightTable primaryWeights, secondaryWeights;
  private final StringMatcher primaryMatcher, secondaryMatcher;

  /**
   * Creates the default comparator.
   */
  public CollatingComparator() {
    primaryWeights = new WeightTable();
    secondaryWeights = new WeightTable();
    CollationKeyWriter primaryComposer = new CollationKeyWriter(primaryWeights);
    CollationKeyWriter secondaryComposer = new CollationKeyWriter(secondaryWeights);
    ThaiReorderWriter pr = new ThaiReorderWriter(primaryComposer);
    ThaiReorderWriter se = new ThaiReorderWriter(secondaryComposer);
    this.primaryMatcher = new StringMatcher(pr, true);
    this.secondaryMatcher = new StringMatcher(se, true);
  }

  /**
   * Compare two regions of a string.
   *
   * @param a1      first string
   * @param off1    offset into <code>a1</code>
   * @param len1    number of characters to consider
   * @param a2      second string
   * @param off2    offset into <code>a2</code>
   * @param len2    number of characters to consider
   * @return  zero if the two specified regions are equivalent under
   *          the collation rules, or a negative value if
   *          <code>a1</code> comes before <code>a2</code>, or a 
   *          positive value if <code>a1</code> comes after
   *          <code>a2</code>.
   */
  public int compareRegions(String a1, int off1, int len1, String a2, int off2, int len2) {
    assert len1 > 0 && len2 > 0: len1 + " " + len2;
    StringMatcher pr = this.primaryMatcher;
    StringMatcher se = this.secondaryMatcher;
    pr.flush();
    se.flush();
    WeightTable prw = this.primaryWeights;
    WeightTable sew = this.secondaryWeights;
    prw.clear();
    sew.clear();
    int pos = 0;
    int minlen = Math.min(len1, len2);
    for (int i = 0; i < minlen; ++i) {
      pr.feed(a1.charAt(off1++));
      se.feed(a2.charAt(off2++));
      // compare the weights gathered so far every fourth character
      if ((i & 3) == 0) {
        int max = Math.min(prw.size(), sew.size());
        int count = max - pos;
        assert count >= 0: count;
        int res = prw.compareRange(sew, pos, count);
        if (res != 0) return res;
        pos += count;
      }
    }
    if (len1 > len2) {
      int max = sew.size();
      int count = len1 - minlen - 1;
      for (int i = count; i >= 0 && prw.size() <= max; --i) {
        char ch = a1.charAt(off1++);
        pr.feed(ch);
      }
    } else if (len2 > len1) {
      int max = prw.size();
      int count = len2 - minlen - 1;
      for (int i = count; i >= 0 && sew.size() <= max; --i) {
        char ch = a2.charAt(off2++);
        se.feed(ch);
      }
    }
    pr.flush();
    se.flush();
    int size1 = prw.size();
    int size2 = sew.size();
    int minsize = Math.min(size1, size2);
    int count = minsize - pos;
    int res = prw.compareRange(sew, pos, count);
    if (res != 0) return res;
    if (size1 != size2) return size1 < size2? -1: 1;
    res = prw.compare(sew);
    return res;
  }

  /**
   * Compare two objects.
   *
   * @param ol  object to the left of the comparison, or <code>null</code>
   * @param or  object to the right of the comparison, or <code>null</code>
   * @return  zero if the two objects are equivalent, or a
   *          negative value if
   *          <code>ol</code> comes before <code>or</code>, or a
   *          positive value if <code>ol</code> comes after
   *          <code>or</code>.
   */
  public int compare(Object ol, Object or) {
    if (ol == null) return or == null? 0: -1;
    if (or == null) return 1;
    String a1 = ol.toString(), a2 = or.toString();
    final int len1 = a1.length(), len2 = a2.length();
    if (len1 == 0 || len2 == 0) return len1 - len2;
    int off = 0;
    int len = Math.min(len1, len2);
    while (off < len && a1.charAt(off) == a2.charAt(off)) ++off;
    if (off > 0 && off == len) return len1 == len2? 0: len1 < len2? -1: 1;
    int len01, len02, off1, off2;
    if (off > 0 && (ResourceReader.isFlagged(a1.charAt(off)) || ResourceReader.isFlagged(a2.charAt(off)))) {
      off1 = off - 1;
      while (off1 > 0 && ResourceReader.isFlagged(a1.charAt(off1))) off1--;
      off2 = off1;
      len01 = len1 - off1;
      len02 = len2 - off2;
    } else {
      off1 = off;
      off2 = off;
      len01 = len1 - off;
      len02 = len2 - off;
    }
    int res = compareRegions(a1, off1, len01, a2, off2, len02);
    return res;
  }

  public String toString() {
    return super.toString();
  }

}
