/*
 * Holds a values array and an extra object, fixed at construction, plus three boolean flags packed
 * as bits 0x1, 0x2 and 0x4 of one byte. The flag setters are package-private, so only code in
 * app.core changes the flags.
 */
package app.core;

public class FlaggedValue implements UiConstants {
  private Object[] values = null;
  private Object extra = null;
  private byte flags;

  public FlaggedValue() {
    this(null, null);
  }

  public FlaggedValue(Object[] values, Object extra) {
    this.values = values;
    this.extra = extra;
  }

  public Object[] getValues() {
    return values;
  }

  public Object getExtra() {
    return extra;
  }

  public boolean isFlagOne() {
    return hasFlag(0x1);
  }

  void setFlagOne(boolean on) {
    setFlag(on, 0x1);
  }

  public boolean isFlagTwo() {
    return hasFlag(0x2);
  }

  void setFlagTwo(boolean on) {
    setFlag(on, 0x2);
  }

  boolean isFlagFour() {
    return hasFlag(0x4);
  }

  void setFlagFour(boolean on) {
    setFlag(on, 0x4);
  }

  /**
   * Clearing masks with the complement, so the other flag bits keep their values.
   */
  private void setFlag(boolean on, int flag) {
    if (on) flags |= flag;
    else flags &= ~flag;
  }

  private boolean hasFlag(int flag) {
    return (flags & flag) != 0;
  }
}
