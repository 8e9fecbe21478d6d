package app.core;

/**
 * Array utility methods.
 */
public class ArrayUtils {

  private ArrayUtils() {
    super();
  }

  /**
   * Checks if a region of bytes is equal.
   *
   * @param a1  one byte array, or <code>null</code>
   * @param off1   offset to <code>a1</code>
   * @param a2     another byte array, or <code>null</code>
   * @param off2   offset to <code>a2</code>
   * @param len    number of bytes to compare
   * @return  true if the two byte arrays are equal within the specified limits
   */
  public static boolean regionEquals(byte[] a1, int off1, byte[] a2, int off2, int len) {
    if (a1 == null) return a2 == null;
    if (a2 == null) return false;
    if (off1 >= a1.length || off1 + len > a1.length) throw new IndexOutOfBoundsException("invalid a1: " + off1 + ", " + a1.length + ", " + len);
    if (off2 >= a2.length || off2 + len > a2.length) throw new IndexOutOfBoundsException("invalid a2: " + off2 + ", " + a2.length + ", " + len);
    while (--len >= 0) {
      if (a1[off1++] != a2[off2++]) return false;
    }
    return true;
  }

  public static boolean containsInt(int[] a, int val) {
    if (a != null) {
      for (int i = a.length - 1; i >= 0; --i) {
        if (a[i] == val) return true;
      }
    }
    return false;
  }

}
