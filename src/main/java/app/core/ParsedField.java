package app.core;

public class ParsedField
    extends SizedItem
    implements LineParser {
  public int count = 0;

  private final int out[] = new int[1];

  public void reset() {
    size = 0L;
    count = 0;
  }

  public void setPolicy(ByteSegment in) {
    // fetch the array into a local variable
    int out[] = this.out;

    // reset values
    reset();

    // parse the leading field; out[0] receives the position after it
    size = in.parseLong(0, out);

    // find the next space after the first field
    int pos = in.indexOf((byte) (' '), out[0]);
    if (pos < 0) {
      return;
    }

    // parse the number that follows
    count = in.parseIntAt(pos);
  }
}
