/*
 * Holds a size and a byte buffer taken from one line: the leading number becomes size and the
 * bytes after the next space go into buffer. Equality and hashing follow those two values.
 */
package app.core;

public class ByteRangeValue extends SizedItem implements LineParser
{
	public final ByteArray buffer;
	/**
	 * One-element array passed to parseLong. Its slot is then read as the position where the
	 * search for the space starts.
	 */
	private final int[] lengthHolder;

	public ByteRangeValue()
	{
		buffer = new ByteArray( 256 );
		lengthHolder = new int[ 1 ];
	}

	public void reset()
	{
		size = 0;
		buffer.clear();
	}

	public void setPolicy( ByteSegment line )
	{
		int[] temp = lengthHolder;

		reset();
		// leading number, then everything after the following space
		size = line.parseLong( 0, temp );
		int i = line.indexOf( (byte) 32, temp[ 0 ] );
		if ( i >= 0 && i < line.getSize() ) {
			line.writeRange( i + 1, line.getSize(), buffer );
		}
	}

	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ByteRangeValue) {
			ByteRangeValue other = (ByteRangeValue) obj;
			return this.size == other.size && this.buffer.equals(other.buffer);
		}
		return false;
	}

	public int hashCode() {
		return (int)size;
	}

	public String toString() {
		return super.toString();
	}
}
