package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Static helpers for reading and writing numbers as bytes (big-endian)
 * and for testing single bytes.
 */
public final class ByteCodec
{
	public static final byte[] EMPTY = new byte[0];
	public static final int[] EMPTY_INTS = new int[0];

	// Record marker written after each record of a buffered file.
	public static final byte[] MARKER = { '\r', '\n' };

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteCodec() {}

	/* ============================= */
	//--- ByteArray in arrays ---
	/* ============================= */

	public static int readInt( byte[] buf, int offset ) {
		return ((buf[offset] & 0xff) << 24) | ((buf[offset+1] & 0xff) << 16)
			| ((buf[offset+2] & 0xff) << 8) | (buf[offset+3] & 0xff);
	}
	public static void writeInt( int value, byte[] buf, int offset ) {
		buf[offset]   = (byte)(value >>> 24);
		buf[offset+1] = (byte)(value >>> 16);
		buf[offset+2] = (byte)(value >>> 8);
		buf[offset+3] = (byte)value;
	}
	public static int readInt24( byte[] buf, int offset ) {
		return ((buf[offset] & 0xff) << 16) | ((buf[offset+1] & 0xff) << 8) | (buf[offset+2] & 0xff);
	}
	public static void writeInt24( int value, byte[] buf, int offset ) {
		buf[offset]   = (byte)(value >>> 16);
		buf[offset+1] = (byte)(value >>> 8);
		buf[offset+2] = (byte)value;
	}
	public static int readShort( byte[] buf, int offset ) {
		return ((buf[offset] & 0xff) << 8) | (buf[offset+1] & 0xff);
	}
	public static void writeShort( int value, byte[] buf, int offset ) {
		buf[offset]   = (byte)(value >>> 8);
		buf[offset+1] = (byte)value;
	}
	public static long readLong( byte[] buf, int offset ) {
		return ((long)readInt( buf, offset ) << 32) | (readInt( buf, offset+4 ) & 0xffffffffL);
	}
	public static void writeLong( long value, byte[] buf, int offset ) {
		writeInt( (int)(value >>> 32), buf, offset );
		writeInt( (int)value, buf, offset+4 );
	}

	/**
	 * Appends the 4 bytes of an int to the buffer.
	 */
	public static void putInt( int value, ByteArray buf ) {
		buf.append( (byte)(value >>> 24) );
		buf.append( (byte)(value >>> 16) );
		buf.append( (byte)(value >>> 8) );
		buf.append( (byte)value );
	}

	/**
	 * Writes a count in 1 to 5 bytes, 7 bits a byte, the high bit set on all but the last.
	 * @return number of bytes written.
	 */
	public static int encodeCount( int count, byte[] buf, int offset ) {
		int i = offset;
		while( (count & ~0x7f) != 0 ) {
			buf[i++] = (byte)((count & 0x7f) | 0x80);
			count >>>= 7;
		}
		buf[i++] = (byte)count;
		return i - offset;
	}

	/* ============================= */
	//--- Streams ---
	/* ============================= */

	public static int readByte( InputStream in ) throws IOException {
		int b = in.read();
		if( b < 0 )
			throw new EOFException();
		return b;
	}
	public static int readShort( InputStream in ) throws IOException {
		return (readByte( in ) << 8) | readByte( in );
	}
	public static int readInt( InputStream in ) throws IOException {
		return (readShort( in ) << 16) | readShort( in );
	}
	public static long readLong( InputStream in ) throws IOException {
		return ((long)readInt( in ) << 32) | (readInt( in ) & 0xffffffffL);
	}
	public static int readInt( RandomAccessStream in, long offset ) throws IOException {
		byte[] buf = new byte[4];
		in.seek( offset );
		in.read( buf, 0, 4 );
		return readInt( buf, 0 );
	}
	public static void writeInt( int value, OutputStream out ) throws IOException {
		out.write( value >>> 24 );
		out.write( value >>> 16 );
		out.write( value >>> 8 );
		out.write( value );
	}

	/**
	 * Writes a tag or length of a DER field (one byte).
	 */
	public static void writeLength( int len, OutputStream out ) throws IOException {
		out.write( len );
	}
	// The 2 value bytes of a DER integer.
	public static void writeIntValue( int value, OutputStream out ) throws IOException {
		out.write( value >>> 8 );
		out.write( value );
	}
	// The 8 value bytes of a DER long.
	public static void writeLongValue( long value, OutputStream out ) throws IOException {
		writeInt( (int)(value >>> 32), out );
		writeInt( (int)value, out );
	}

	/* ============================= */
	//--- Single bytes ---
	/* ============================= */

	public static boolean isDigit( byte b ) {
		return b >= '0' && b <= '9';
	}
	public static byte toUpperCase( byte b ) {
		return b >= 'a' && b <= 'z' ? (byte)(b - ('a' - 'A')) : b;
	}
	/**
	 * @return value of a hex digit, or -1.
	 */
	public static int hexValue( byte b ) {
		if( b >= '0' && b <= '9' ) return b - '0';
		if( b >= 'a' && b <= 'f' ) return b - 'a' + 10;
		if( b >= 'A' && b <= 'F' ) return b - 'A' + 10;
		return -1;
	}
	// A character of a uuencoded line (space to backquote).
	public static boolean isEncodedChar( int c ) {
		return c >= ' ' && c <= '`';
	}

	/* ============================= */
	//--- Misc ---
	/* ============================= */

	public static String encode( byte[] bytes ) {
		StringBuilder sb = new StringBuilder( bytes.length << 1 );
		for( byte b : bytes )
			sb.append( HEX[(b >> 4) & 0xf] ).append( HEX[b & 0xf] );
		return sb.toString();
	}
	public static int hash( byte[] bytes ) {
		return Arrays.hashCode( bytes );
	}
	/**
	 * A buffer size of at least 'len': the next power of two.
	 */
	public static int growSize( int len ) {
		int n = 16;
		while( n < len )
			n <<= 1;
		return n;
	}
	/**
	 * Size class of an array length: the number of bits of 'len'.
	 */
	public static int bucketIndex( int len ) {
		return 32 - Integer.numberOfLeadingZeros( len );
	}
}
