package app.core;

/**
 * Base class for records that write a prefix followed by one of
 * the tokens held in an internal buffer.
 */
public abstract class TagWriterBase extends AbstractRecord implements LineParser {

  private final ByteArray[]  tokenBuffer = new ByteArray[128];
  private int                tokenCount  = 0;
  private int                readPos     = 0;


  public TagWriterBase(int type) {
    super(type);
  }


  @Override
  public int getSize() {
    return tokenCount;
  }


  /**
   * Writes the prefix and the token at the given index into the buffer.
   */
  @Override
  public void apply(int index, ByteArray buf) {
    buf.clear();
    buf.append(getPrefix());
    buf.append(" ");
    ByteArray msgId = tokenBuffer[index];
    assert msgId.length() > 2;
    assert msgId.byteAt(0) == '<';
    assert msgId.byteAt(msgId.length()-1) == '>';
    buf.append(msgId);
  }

  protected abstract String getPrefix();



  // --- LineParser ---


  /**
   * Copies tokens into the internal buffer.
   * <p>
   * If it's not possible to store all tokens only the
   * first are saved.
   *
   * @param tokenBuffer An array of tokens.
   * @param offset Start position in {@code tokenBuffer}.
   * @param count Number of tokens to give over.
   */
  public void load(ByteArray tokenBuffer[], int offset, int count) {
    assert count > 0;
    int n = Math.min(count, this.tokenBuffer.length);
    System.arraycopy(tokenBuffer, offset, this.tokenBuffer, 0, n);
    tokenCount = n;
    readPos = 0;
  }

  /**
   * Returns the next token from the reading buffer.
   */
  public ByteArray next() {
    assert readPos < tokenCount : readPos + " " + tokenCount;
    return tokenBuffer[readPos++];
  }


}
