package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * A segment of text held as an array of bytes - a byte[].
 * The segment starts at index 0 of the array and holds 'size' valid bytes.
 * The segment is also assumed to be linear, contiguous. It is not composed of sub-segments.
 */
public class ByteSegment implements LineParser
{
	// Packed character bytes.
	protected byte[] bytes;

	// number of valid characters (bytes) in segment.
	protected int size = 0;

	// When parsing within a ByteSegment, this is the read position.
	protected int position = 0;

	// Scratch buffer for decoded output.
	private byte[] buffer_ = new byte[384];

	// ByteArray used for creating String objects.
	private final ByteArray builder_ = new ByteArray();

	// The charset translation used to convert the byte[] segment into a String
	// when returned to the rest of the app as a String.
	protected String charset = "ISO-8859-1";

	/* ============================= */
	//--- Constructors and Accessors ---
	/* ============================= */

	/**
	 * Construct segment, allocate memory. 'capacity' bytes are allocated.
	 */
	public ByteSegment( int capacity ) {
		bytes = new byte[capacity];
	}

	/**
	 * Construct segment from part of a byte array, copying the bytes in.
	 */
	public ByteSegment( byte[] buf, int start, int len ) {
		bytes = new byte[len];
		append( buf, start, len );
	}

	public int getSize() {
		return size;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Write to a ByteArray, avoid creating a String.
	 */
	public void writeTo( final ByteArray b ) {
		writeRange( 0, size, b );
	}
	public void writeRange( int first, int last, final ByteArray b ) {
		b.append( bytes, first, last-first );
	}

	/**
	 * Write the bytes of the segment to a stream.
	 * @return number of bytes written.
	 */
	public int appendTo( OutputStream out ) throws IOException {
		out.write( bytes, 0, size );
		return size;
	}

	/**
	 * @param charset  sets the character set used to create strings from this byte array.
	 */
	public void setCharset( String charset ) {
		this.charset = charset;
	}
	public String getCharset() {
		return charset;
	}

	// Allow direct access to bytes.
	public byte byteAt( int i ) {
		if( i >= size )
			throw new StringIndexOutOfBoundsException( i+", "+size );
		return bytes[i];
	}

	// Append chars from buf array to this segment, growing it as needed.
	public void append( byte[] buf, int start, int len ) {
		if( len > 0 ) {
			ensureCapacity( size + len );
			System.arraycopy( buf, start, bytes, size, len );
			size += len;
		}
	}
	public void appendByte( byte b ) {
		ensureCapacity( size + 1 );
		bytes[size++] = b;
	}
	public void ensureCapacity( int len ) {
		if( len > bytes.length ) {
			int newLen = bytes.length << 1;
			if( newLen < len )
				newLen = len;
			byte[] buf = new byte[newLen];
			System.arraycopy( bytes, 0, buf, 0, size );
			bytes = buf;
		}
	}
	public void clear() {
		size = 0;
		position = 0;
	}

	public int readInt() {
		return parseIntAt( position );
	}
	public int parseIntAt( int pos ) {
		return parseIntRange( pos, size );
	}
	public int parseIntRange( int start, int end )
	{
		byte[] buf = bytes;
		position = start;
		//skip spaces
		while( position < end && buf[position] == ' ' ) ++position;
		int value = 0;
		int s = position;
		while( position < end ) {
			int c = buf[position];
			if( c < '0' || c > '9' )
				break;
			value = value * 10 + (c - '0');
			++position;
		}
		if( s == position )
			throw new NumberFormatException( "Error parsing int in "+this );
		return value;
	}
	public final long parseLongUntil( int offset, int[] endPos, byte stopChar )
	{
		if( offset < 0 || offset >= size || bytes[offset] == stopChar )
			throw new NumberFormatException( "Invalid Line Data" );
		long value = 0;
		int p = size;
		byte[] buf = bytes;
		int n = size;
		for( int i = offset; i < n; ++i ) {
			byte c = buf[i];
			if( c == stopChar ) {
				p = i;
				break;
			}
			if( c < '0' || c > '9' )
				throw new NumberFormatException( "Invalid Line Data" );
			value = (value<<3)+(value<<1) + (c - '0');
		}

		assert offset < p: offset + " " + p;

		endPos[0] = p;
		return value;
	}
	public final long parseLong( int offset, int[] endPos ) {
		return parseLongUntil( offset, endPos, (byte)' ' );
	}
	/**
	 * Parse the number of a tab-separated field, such as the fields of an XOVER line.
	 */
	public final long parseFieldAt( int offset, int[] endPos ) {
		return parseLongUntil( offset, endPos, (byte)'\t' );
	}
	/**
	 * Parse the response code at the start of an NNTP reply line.
	 */
	public int parseOctal() {
		return parseIntAt( 0 );
	}
	/**
	 * The text of an NNTP reply line after its response code, trimmed; null if none.
	 */
	public String getTail() {
		return extractTrimmed( 3, false );
	}

	/**
	 * Copy the bytes from 'start' up to the next tab (or the end) into dst,
	 * replacing its content. endPos[0] receives the position of the tab or the end.
	 */
	public void splitOnTab( int start, ByteArray dst, int[] endPos ) {
		int end = indexOf( (byte)'\t', start );
		if( end < 0 )
			end = size;
		dst.clear();
		writeRange( start, end, dst );
		endPos[0] = end;
	}
	/**
	 * Copy the rest of the segment from 'start', without leading spaces and tabs,
	 * into dst, replacing its content. Used for the value of a header line.
	 */
	public void trimLeading( int start, ByteArray dst ) {
		while( start < size && isWhitespace( bytes[start] ) )
			++start;
		dst.clear();
		writeRange( start, size, dst );
	}

	/**
	 * Reduce the size of the segment removing trailing nulls, whitespace and any other
	 * characters between 0 (nul) and 32 (space).
	 */
	public void trimTrailingWhitespace() {
		if( size > 0 ) {
			byte [] buf = bytes;
			int i = size - 1;
			while( i >= 0 ) {
				int c = buf[i];
				if( c < 0 || c > 32 )
					break;
				--size;
				--i;
			}
		}
	}
	/**
	 * Extract the rest of the segment from the current position, trimmed of leading
	 * and trailing spaces and tabs. Position is moved to the end of the segment.
	 * Returns null if nothing but spaces and tabs remains.
	 * See extractTrimmed().
	 */
	public String remainder()
	{
		String result = extractTrimmed( position, false );
		position = size;
		return result;
	}
	public String extractTrimmed( int start, boolean removeQuotes )
	{
		byte[] buf = bytes;
		int first = start;
		int last  = size;
		while( first < last && isWhitespace( buf[first] ) )
			++first; // skip leading white-space
		if( first >= last )
			return null; // empty string
		--last;
		while( last > first && isWhitespace( buf[last] ) )
			--last; // end trimmed
		if( removeQuotes ) {
			// remove quotes
			if( buf[first] == '"' ) ++first;
			if( buf[last]  == '"' ) --last;
			if( last < first ) return null; // empty
		}
		int n = last - first + 1;

		builder_.clear();
		builder_.ensureCapacity( n );
		builder_.setCharset( charset );
		builder_.append( buf, first, n );

		return builder_.toString();
	}
	private static boolean isWhitespace( byte c ) {
		return c == ' ' || c == '\t';
	}

	// Compare leading bytes of the segment
	public boolean startsWith( byte b0, byte b1 ) {
		return size > 1 ? (bytes[0]==b0 && bytes[1]==b1) : false;
	}
	public boolean startsWithBytes( byte b0, byte b1, byte b2 ) {
		return size > 2 ? (bytes[0]==b0 && bytes[1]==b1 && bytes[2]==b2) : false;
	}
	public boolean startsWith( String s ) {
		int len = s.length();
		if( len > size )
			return false;
		int i = 0;
		while( len-- > 0 ) {
			char c1 = (char)(bytes[i] & 0xff);
			char c2 = s.charAt(i);
			if( c1 != c2 )
				return false;
			++i;
		}
		return true;
	}
	public boolean endsWith( String s ) {
		int len = s.length();
		if( len > size )
			return false;
		int i = size - 1;
		int j = len - 1;
		while( len-- > 0 ) {
			char c1 = (char)(bytes[i--] & 0xff);
			char c2 = (char)(s.charAt(j--) & 0xff);
			if( c1 != c2 )
				return false;
		}
		return true;
	}
	// The line that ends a multi-line NNTP reply.
	public boolean isDot() {
		return size == 1 && bytes[0] == '.';
	}
	// An empty line, or one of white-space only.
	public boolean isBlank() {
		for( int i = 0; i < size; ++i ) {
			if( bytes[i] < 0 || bytes[i] > 32 )
				return false;
		}
		return true;
	}
	public boolean startsWithIgnoreCase( String s ) {
		int len = s.length();
		if( len > size )
			return false;
		int i = 0;
		while( len-- > 0 ) {
			char c1 = (char)(bytes[i] & 0xff);
			char c2 = (char)(s.charAt(i++) & 0xff);
			if( c1 != c2 ) {
				if( c1 >= 'a' && c1 <= 'z' ) c1 += 'A'-'a';
				if( c2 >= 'a' && c2 <= 'z' ) c2 += 'A'-'a';
				if( c1 != c2 )
					return false;
			}
		}
		return true;
	}
	public boolean regionMatches( int targetOffset, ByteSegment other, int otherOffset, int length ) {
		return regionMatches( targetOffset, other.bytes, otherOffset, length );
	}
	public boolean regionMatches( int targetOffset, byte[] other, int otherOffset, int length )
	{
		if( otherOffset < 0 || targetOffset < 0 ||
			targetOffset > this.size-length || otherOffset > other.length-length )
		{
			return false;
		}
		//compare bytes
		int i = targetOffset;
		int j = otherOffset;
		byte[] a = bytes, a2 = other;
		while( length-- > 0 ) {
			if( a[i++] != a2[j++] )
				return false;
		}
		return true;
	}
	public int indexOf( byte[] targetBytes )
	{
		return indexOfRange( targetBytes, 0, targetBytes.length );
	}
	public int indexOfRange( byte[] targetBytes, int targetOffset, int targetCount )
	{
		if( targetBytes == null || targetCount == 0 )
			return -1;
		if( targetCount > size )
			return -1;
	
		byte firstTargetByte = targetBytes[targetOffset];
		int searchIndex = targetOffset + targetCount;

		byte[] a = bytes;
		byte[] b = targetBytes;

		int i = 0;
		for( int count = size-targetCount+1; --count>=0; ++i ) {
			if( a[i] == firstTargetByte ) {
				boolean match = true; // have match
				int j = targetOffset + 1;
				int k = i+1;
				while( j < searchIndex ) {
					if( a[k] != b[j] ) {
						match = false; // no match
						break;
					}
					++j;
					++k;
				}
				if( match ) return i; // have match
			}
		}
		return -1; //failed to find match
	}
	public final int indexOf( byte charValue ) {
		return indexOf( charValue, 0 );
	}
	public final int indexOf( byte charValue, int startPos )
	{
		if( size == 0 )
			return -1;

		if( startPos < 0 )
			startPos = 0;

		int i = startPos;
		byte[] buf = bytes;
		int count = size - startPos;
		while( --count >= 0 ) {
			if( buf[i] == charValue )
				return i;
			++i;
		}
		return -1;
	}

	public int indexOfNot( byte charValue, int startPos )
	{
		if( size == 0 )
			return -1;

		if( startPos < 0 )
			startPos = 0;

		int i = startPos;
		byte[] buf = bytes;
		int count = size - startPos;
		while( --count >= 0 ) {
			if( buf[i] != charValue )
				return i;
			++i;
		}
		return -1;
	}

	/**
	 * Create new String from packed bytes, using the segment's charset.
	 */
	@Override
	public String toString()
	{
		if( size == 0 )
			return "";

		builder_.clear();
		builder_.ensureCapacity( size );
		builder_.setCharset( charset );
		builder_.append( bytes, 0, size );

		return builder_.toString();
	}

	/**
	 * Utility for uuDecoding segment writing results to output stream.
	 * @return number of bytes written to out.
	 */
	public int writeUuDecoded( OutputStream out ) throws IOException
	{
		if( size == 0 )
			return 0;

		// length is encoded as single letter from 0x20 to 0x60
		byte[] srcBuf = bytes;
		byte[] dstBuf = buffer_;
		int i = 0;
		int len = srcBuf[i++];
		len = len == '`' ? 0 : len - ' ';

		if( len <= 0 )
			return 0;

		// Check the encoded length against the segment size; 4 characters encode
		// 3 bytes of data, and the last group may be short.
		{
			int n = (((len+2)/3) << 2) - size + 1;
			if( n > 4 )
				return 0;
			// Pad end of line so that the loop below can read whole groups of four.
			while( n-- > 0 )
				appendByte( (byte)' ' );
		}

		byte[] buf = bytes;
		int len2 = 0;
		int bytesWritten = 0;
		int lochar1, lochar2, lochar3, lochar4;

		int repeat = (len+2)/3;
		while( --repeat >= 0 )
		{
			// translate various bytes into values between 0 and 63
			lochar1 = (buf[i++] - ' ') & 63; // & 63 == % 64 for positives.
			lochar2 = (buf[i++] - ' ') & 63;
			lochar3 = (buf[i++] - ' ') & 63;
			lochar4 = (buf[i++] - ' ') & 63;
	
			// convert codes to bytes...
			byte b0 = (byte)((lochar1 << 2) | (lochar2 >> 4));
			byte b1 = (byte)((lochar2 << 4) | (lochar3 >> 2));
			byte b2 = (byte)((lochar3 << 6) | (lochar4)     );

			// flush the buffer when it is full
			if( len2 + 3 >= dstBuf.length ) {
				out.write( dstBuf, 0, len2 );
				bytesWritten += len2;
				len2 = 0;
			}

			if( len >= 1 ) dstBuf[len2++] = b0;
			if( len >= 2 ) dstBuf[len2++] = b1;
			if( len >= 3 ) dstBuf[len2++] = b2;

			len -= 3;
		}
		out.write( dstBuf, 0, len2 );
		bytesWritten += len2;
		return bytesWritten;
	}

	/**
	 * Write base64 decode of underlying bytes to output stream.
	 * Returns 0 on an invalid character.
	 */
	public int writeBase64Decoded( OutputStream out ) throws IOException
	{
		int count = 0;

		byte base64[] = bytes;
		int i = 0;
		int len = size >> 2;
		int len2 = 0;
		while( --len >= 0 )
		{
			int c0 = base64Value( base64[i++] );
			int c1 = base64Value( base64[i++] );
			int c2 = base64Value( base64[i++] );
			int c3 = base64Value( base64[i++] );
			if( c0 < 0 || c1 < 0 || c2 < 0 || c3 < 0 )
				return 0;

			// flush the buffer when it is full
			if( len2 + 3 >= buffer_.length ) {
				out.write( buffer_, 0, len2 );
				count += len2;
				len2 = 0;
			}

			if( c2 == 65 ) {
				assert c3 == 65: c3;
				buffer_[len2++] = (byte)( ((c0 & 0x3f) << 2) | ((c1 & 0x30) >>> 4) );
			} else if( c3 == 65 ) {
				buffer_[len2++] = (byte)( ((c0 & 0x3f) << 2) | ((c1 & 0x30) >>> 4) );
				buffer_[len2++] = (byte)( ((c1 & 0x0f) << 4) | ((c2 & 0x3c) >>> 2) );
			} else {
				buffer_[len2++] = (byte)( ((c0 & 0x3f) << 2) | ((c1 & 0x30) >>> 4) );
				buffer_[len2++] = (byte)( ((c1 & 0x0f) << 4) | ((c2 & 0x3c) >>> 2) );
				buffer_[len2++] = (byte)( ((c2 & 0x03) << 6) | ((c3 & 0x3f)      ) );
			}
		}
		if( len2 > 0 ) {
			count += len2;
			out.write( buffer_, 0, len2 );
		}
		return count;
	}
	private static int base64Value( byte source )
	{
		if( source >= 65 && source <= 90 )                 // A-Z
			return source - 65;
		if( source >= 97 && source <= 122 )                // a-z
			return source - 97 + 26;
		if( source >= 48 && source <= 57 )               // 0-9
			return source - 48 + 26 + 26;
		switch( source ) {
			case 43: return 62;         // +
			case 47: return 63;         // /
			case 61: return 65;         // =
			default: return -1;
		}
	}

	/**
	 * Utility decodes yEnc formated lines, appends them to out array,
	 * and updates the Crc32 value.
	 */
	public int writeYencDecoded( OutputStream out, CRC32 crc32 ) throws IOException
	{
		if( size == 0 )
			return 0; // line empty, nothing to decode.

		if( buffer_.length < size ) {
			buffer_ = new byte[size];
		}
		byte[] dstBuf = buffer_;
		byte[] buf = bytes;
		int a = 0;
		int b = 0;
		int len = size - 1;
		while( len >= 0 ) {
			byte c = buf[b++];
			--len;
			if( c == '=' ) {
				if( len < 0 )
					return 0; // escape character at end of line
				byte cc = buf[b++];
				--len;
				dstBuf[a++] = (byte)(cc - 64 - 42); // extra -(c)64 for '=' symbol
			} else {
				dstBuf[a++] = (byte)(c - 42);
			}
		}
		out.write( dstBuf, 0, a );
		if( null != crc32 ) {
			crc32.update( dstBuf, 0, a );
		}

		return a;
	}

	@Override
	public boolean equals( Object o )
	{
		if( null == o )
			return false;

		if( o instanceof String ) {
			String s = (String)o;
			int len = s.length();
			if( len != this.size )
				return false;
			int i = 0;
			while( len-- > 0 ) {
				char c1 = (char)(bytes[i] & 0xff);
				char c2 = s.charAt(i);
				if( c1 != c2 )
					return false;
				++i;
			}
			return true;
		}

		if( o instanceof ByteSegment ) {
			ByteSegment s = (ByteSegment)o;
			int len = s.size;
			if( len != this.size )
				return false;
			int i = 0;
			byte[] buf = s.bytes;
			while( len-- > 0 ) {
				byte c1 = bytes[i];
				byte c2 = buf[i];
				if( c1 != c2 )
					return false;
				++i;
			}
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() // necessary because we define equals()
	{
		int hash = 0;
		byte[] buf = bytes;
		int len = size;
		for( int i = 0; i < len; ++i )
			hash = ( (hash << 6) + (hash << 16) - hash + (buf[i] & 0xff) );
		return hash;
	}
}
