package app.core;

/**
 * A string like class that holds a sequence of bytes.<p>
 *
 * This class is not thread-safe. No part of it has been synchronized.
 */
public class ByteSeq implements Comparable {

  //
  //  DATA MEMBERS
  //
  /** Stored sequence of bytes. */
  private byte[] data;

  /** Current number of bytes in sequence. */
  private int size = 0;

  private int lessResult    = -1;
  private int greaterResult =  1;


  //
  //  CONSTRUCTORS
  //
  /**
   * Creates a ByteSeq with a default buffer length of 4.
   */
  public ByteSeq() {
    this(4);
  }

  /**
   * Creates a ByteSeq with the given initial buffer length.
   */
  public ByteSeq(int initialSize) {
    data = new byte[initialSize];
  }



  /**
   * Defines a value to return when a character for the left sequence
   * sorts before a character from the right sequence.
   */
  public void setLessResult(int value) {
    assert value < 0;
    lessResult = value;
  }
  /**
   * Defines a value to return when a character for the left sequence
   * sorts after a character from the right sequence.
   */
  public void setGreaterResult(int value) {
    assert value > 0;
    greaterResult = value;
  }


  /**
   * Makes sure the buffer can hold at least {@code minCapacity} bytes.
   */
  public void ensureCapacity(int minCapacity) {
    int capacity = data.length;

    // if size to big for storage make data longer
    if(minCapacity > capacity) {
      byte[] oldData = data;

      // set new capacity = 1.5 * old capacity + 1
      int expandCapacity = ((capacity << 1) + capacity >> 1) + 1;

      // make sure we have at least as much space as we need
      if(expandCapacity < minCapacity) expandCapacity = minCapacity;

      data = new byte[expandCapacity];
      System.arraycopy(oldData, 0, data, 0, size);
    }
  }


  //
  //  SEQUENCE MANIPULATION
  //
  /**
   * Appends an byte to the end of the string.
   */
  public void append(byte b) {
    insert(size, b);
  }

  /**
   * Inserts a byte at the given index.
   * This method fails with an IndexOutOfBoundsException if the
   * array index is negative or larger than the current size.
   *
   * @param index The index to put the character at.
   * @param b The byte to insert.
   *
   * @exception IndexOutOfBoundsException If index is negative or
   *                                      larger than the current size.
   */
  public final void insert(int index, byte b) {
    if(index > size || index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    else {
      // increase capacity if necessary
      ensureCapacity(size + 1);

      // make room for the byte being inserted
      // unless this occurs at the end of the string
      if(index < size) {
        System.arraycopy(data, index, data, index + 1, size - index);
      }
      // always make room for one additional byte
      ++size;
      // add byte at given index
      data[index] = b;
    }
  }

  public byte get(int index) {
    if(index >= size || index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    return data[index];
  }

  /**
   * Removes all the bytes in the sequence and resets the string size to zero.
   */
  public final void clear() {
    size = 0;
  }

  /**
   * Returns the number of bytes in the sequence.
   *
   * @return Number of byte in the sequence.
   * @postcondition ByteSeq[0]...ByteSeq[length()-1] are valid
   *                array index expressions.
   */
  public int length() {
    return size;
  }

  /**
   * Tests two string regions for equality.
   *
   * @param thisStart The starting offset of the subregion in this data sequence.
   * @param seq The sequence argument.
   * @param seqStart The starting offset of the subregion in the sequence sequence.
   * @param len The number of bytes to compare.
   * @return <code>true</code> if the ranges of bytes are equal, <code>false</code> otherwise.
   */
  public boolean regionMatches(int thisStart, ByteSeq seq, int seqStart, int len) {
    if(seqStart < 0 || thisStart < 0 || thisStart > size - len || seqStart > seq.size - len) return false;
    byte[] thisData = this.data;
    byte[] seqData  = seq.data;
    while(--len >= 0) {
      if(thisData[thisStart++] != seqData[seqStart++]) return false;
    }
    return true;
  }


  public boolean equals(Object obj) {
    if(obj == null || !(obj instanceof ByteSeq)) return false;
    ByteSeq other = (ByteSeq) obj;
    if(other.size != size) return false;
    byte[] thisData = this.data;
    byte[] otherData = other.data;
    for(int i = size - 1; i >= 0; --i) {
      if(thisData[i] != otherData[i]) return false;
    }
    // only reached if length == other.length and all characters match
    return true;
  }

  public int hashCode() {
    int h = 5381;
    byte[] data = this.data;
    for(int i = size - 1; i >= 0; --i) h += (h << 5) + data[i];
    return h;
  }

  public String toString() {
    return super.toString();
  }


  /**
   * Compares two sequences alphabetically. The byte values are compared
   * as signed bytes.
   * The result is a negative integer if <code>this</code> object lexicographically
   * precedes the argument string.  The result is a positive integer if
   * this {@code ByteSeq} lexicographically follows the argument
   * string ({@code sequence}).  The result is zero if the strings are
   * equal; <code>compareTo</code> returns {@code 0} exactly when the
   * {@code equals(Object)} method would return {@code true}.
   *
   * @param sequence The sequence to be compared.
   * @return Negative integer if this sequence lexicographically precedes
   *         the argument sequence or is shorter. Positive integer if this
   *         sequence lexicographically follows the argument sequence or
   *         is longer. Zero if the sequences are equal.
   */
  public int compareTo(Object obj) {
    // compare lexicographically
    if(obj == null) return 1;  // null sorts before any sequence
    else {
      ByteSeq sequence = (ByteSeq) obj;
      int heapLen     = size;
      int otherLen    = sequence.size;
      int minimumLen  = Math.min(heapLen, otherLen);

      // compares characters at each index for the shorter length
      int index = 0;
      byte[] thisData  = this.data;
      byte[] otherData = sequence.data;
      while(--minimumLen >= 0) {
        if(thisData[index] != otherData[index]) {
          return (thisData[index] < otherData[index]) ? lessResult : greaterResult;
        }
        ++index;
      }
      // Strings are equal up to the point where the shortest ends.
      // According to the definition of the "equals" method the
      // string have to be different if they are of different length
      return heapLen - otherLen;
    }
  }

}
