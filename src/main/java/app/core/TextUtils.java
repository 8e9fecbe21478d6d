/*
 * Static string helpers: null-tolerant comparisons, substring replacement, digit counting, HTML
 * escaping, and a hand-written UTF-8 codec over byte arrays, ByteArray and TextBuffer. The decoder
 * turns malformed bytes into Latin-1 chars instead of failing. The encoders write each char on its
 * own as one to three bytes, and utf8Length sizes the output exactly for toUtf8Bytes.
 */
package app.core;

import java.io.UnsupportedEncodingException;

public class TextUtils
{
	/**
	 * Each entry is the largest value with offset+1 digits; the last entry, Integer.MAX_VALUE,
	 * stops digitCount's scan because no int exceeds it.
	 */
	private static final int[] DIGIT_LIMITS = new int[] {
		9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE
	};
	private static final byte[] ENCODED_PREFIX;
	private static final byte[] ENCODED_SUFFIX;

	/**
	 * Every Java runtime must support US-ASCII, so the InternalError branch only satisfies the
	 * checked exception.
	 */
	static
	{
		try {
			ENCODED_PREFIX = "?utf-8?Q?".getBytes( "US-ASCII" );
			ENCODED_SUFFIX = "?=".getBytes( "US-ASCII" );
		} catch ( UnsupportedEncodingException uee ) {
			throw new InternalError( uee.getMessage() );
		}
	}

	private static final char[] HEX_DIGITS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	private TextUtils() {}

	/**
	 * Null and empty compare equal: (null, "") gives true and (null, "a") gives false; otherwise
	 * String.equals decides.
	 */
	public static final boolean equalsNullSafe( String a, String b )
	{
		return a == null ? b == null ? true : b.length() == 0 : b == null ? a.length() == 0 : a.equals( b );
	}

	public static final boolean equalsIgnoreCaseNullSafe( String a, String b )
	{
		return a == null ? b == null ? true : b.length() == 0 : b == null ? a.length() == 0 : a.equalsIgnoreCase( b );
	}

	/**
	 * A null on either side gives false, and a prefix longer than the target gives false before
	 * regionMatches runs.
	 */
	public static boolean startsWithIgnoreCase( String target, String prefix )
	{
		if ( target == null || prefix == null ) {
			return false;
		}
		int length1 = target.length();
		int length2 = prefix.length();
		if ( length1 < length2 ) {
			return false;
		}
		return target.regionMatches( true, 0, prefix, 0, length2 );
	}

	public static final boolean isEmpty( String s )
	{
		return s == null || s.length() == 0;
	}

	public static boolean isDigit( char ch )
	{
		return ch >= '0' && ch <= '9';
	}

	/**
	 * Replaces non-overlapping matches from left to right, and a null replacement deletes them.
	 * Input with no match comes back as the same object. Example: ("aaa", "aa", "X") matches at 0,
	 * resumes the search at 2 and yields "Xa".
	 */
	public static String replaceAll( String input, String target, String replacement )
	{
		if ( isEmpty( input ) || isEmpty( target ) ) {
			return input;
		}
		int length = input.length(), index, p = 0, len = target.length();
		StringBuffer sb = null;

		while ( ( index = input.indexOf( target, p ) ) != -1 )
		{
			if ( sb == null ) sb = new StringBuffer( length + 8 );
			if ( index != p ) sb.append( input.substring( p, index ) );
			if ( replacement != null ) sb.append( replacement );
			p = index + len;
		}
		if ( sb == null ) return input;
		if ( p < length ) sb.append( input.substring( p ) );
		return sb.toString();
	}

	/**
	 * Counts the decimal digits of the magnitude. For 1234 the scan passes 9, 99 and 999 but stops
	 * at 9999, so offset 3 gives 4; -42 is negated first and gives 2.
	 */
	public static int digitCount( int number )
	{
		if ( number == 0 ) {
			return 1;
		} else if ( number < 0 ) {
			number = -number;
		}
		int offset = 0;
		while ( number > DIGIT_LIMITS[ offset ] ) {
			offset++;
		}
		return offset + 1;
	}

	/**
	 * Drops one trailing dot unless a second dot comes before it: "a." gives "a", "a.." stays
	 * unchanged, and "." gives "".
	 */
	public static String stripTrailingDot( String input )
	{
		if ( isEmpty( input ) ) {
			return input;
		}
		int length = input.length();
		if ( length == 1 ) {
			if ( input.charAt( length - 1 ) == '.' ) {
				return "";
			}
		} else if ( input.charAt( length - 1 ) == '.' && input.charAt( length - 2 ) != '.' ) {
			return input.substring( 0, length - 1 );
		}
		return input;
	}

	public static String escapeHtml( String input )
	{
		if ( isEmpty( input ) ) {
			return input;
		}
		// The first pass sizes the output exactly (< and > add 3 chars, & adds 4, a quote adds 5),
		// so the second pass fills a fixed array. For example, "a<b" grows from 3 to 6 chars as
		// "a&lt;b".
		int total = input.length();
		int length = total;
		for ( int i = total - 1; i >= 0; i-- )
		{
			char ch = input.charAt( i );
			if ( ch == '<' || ch == '>' ) {
				length += 3;
			} else if ( ch == '&' ) {
				length += 4;
			} else if ( ch == '"' ) {
				length += 5;
			}
		}
		// With nothing to escape, the original string is returned.
		if ( total == length ) {
			return input;
		}
		char[] buf = new char[ length ];
		int offset = 0;
		for ( int i = 0; i < total; i++ )
		{
			char ch = input.charAt( i );
			if ( ch == '<' ) {
				buf[ offset++ ] = '&';
				buf[ offset++ ] = 'l';
				buf[ offset++ ] = 't';
				buf[ offset++ ] = ';';
			} else if ( ch == '>' ) {
				buf[ offset++ ] = '&';
				buf[ offset++ ] = 'g';
				buf[ offset++ ] = 't';
				buf[ offset++ ] = ';';
			} else if ( ch == '&' ) {
				buf[ offset++ ] = '&';
				buf[ offset++ ] = 'a';
				buf[ offset++ ] = 'm';
				buf[ offset++ ] = 'p';
				buf[ offset++ ] = ';';
			} else if ( ch == '"' ) {
				buf[ offset++ ] = '&';
				buf[ offset++ ] = 'q';
				buf[ offset++ ] = 'u';
				buf[ offset++ ] = 'o';
				buf[ offset++ ] = 't';
				buf[ offset++ ] = ';';
			} else {
				buf[ offset++ ] = ch;
			}
		}
		assert offset == length : offset + " " + length;
		return new String( buf );
	}

	public static boolean endsWithIgnoreCase( String target, String suffix )
	{
		if ( target == null || suffix == null ) {
			return false;
		}
		int length1 = target.length();
		int length2 = suffix.length();
		if ( length1 < length2 ) {
			return false;
		}
		return target.regionMatches( true, length1 - length2, suffix, 0, length2 );
	}

	/**
	 * Includes '=' so that Base64 padding counts as a valid char.
	 */
	public static boolean isBase64Char( char ch )
	{
		return ( ch >= 'A' && ch <= 'Z' ) || ( ch >= 'a' && ch <= 'z' ) ||
			( ch >= '0' && ch <= '9' ) || ch == '+' || ch == '/' || ch == '=';
	}

	public static String toDecodedString( ByteArray input )
	{
		return decodeToString( input.getBytes(), 0, input.length() );
	}

	public static String decodeToString( byte[] source, int offset, int length )
	{
		TextBuffer buf = new TextBuffer( length );

		decodeInto( source, offset, length, buf );
		return buf.toString();
	}

	/**
	 * Lenient UTF-8 decode that appends to out. Any byte that isn't part of a complete,
	 * well-formed sequence is appended as the char of its unsigned value, so decoding never fails.
	 * Capacity grows by length because no sequence yields more chars than it has bytes.
	 */
	public static TextBuffer decodeInto( byte[] source, int offset, int length, TextBuffer out )
	{
		byte b1, b2, b3, b4;
		int p = offset, end = p + length, i;

		out.ensureCapacity( out.length() + length );
		while ( p < end )
		{
			b1 = source[ p++ ];
			if ( isAscii( b1 ) ) {
				out.append( (char) b1 );
				continue;
			}
			// Each bounds check requires the whole sequence to end before end; a lead byte too
			// close to the end falls through to the raw append at the bottom.
			if ( isTwoByteLead( b1 ) && p < end )
			{
				b2 = source[ p++ ];
				if ( isContinuation( b2 ) ) {
					out.append( twoByteChar( b1, b2 ) );
					continue;
				}
				// When a continuation check fails, every byte already consumed is emitted raw, and
				// none is re-scanned as a new lead byte.
				out.append( (char) ( b1 & 0xff ) );
				out.append( (char) ( b2 & 0xff ) );
				continue;
			}
			if ( isThreeByteLead( b1 ) && p < end - 1 )
			{
				b2 = source[ p++ ];
				b3 = source[ p++ ];

				if ( isContinuation( b2 ) && isContinuation( b3 ) ) {
					out.append( threeByteChar( b1, b2, b3 ) );
					continue;
				}
				out.append( (char) ( b1 & 0xff ) );
				out.append( (char) ( b2 & 0xff ) );
				out.append( (char) ( b3 & 0xff ) );
				continue;
			}
			if ( isFourByteLead( b1 ) && p < end - 2 )
			{
				b2 = source[ p++ ];
				b3 = source[ p++ ];
				b4 = source[ p++ ];

				if ( isContinuation( b2 )
					&& isContinuation( b3 ) && isContinuation( b4 ) )
				{
					i = fourByteCodePoint( b1, b2, b3, b4 );
					// Supplementary code points become a surrogate pair. F0 9F 98 80 gives
					// 0x1F600; minus 0x10000 that is 0xF600, so the high char is 0xD800|0x3D and
					// the low char is 0xDC00|0x200.
					if ( i >= 0x10000 ) {
						i -= 0x10000;
						assert i <= 0xfffff : i;
						out.append( (char) ( 0xd800 | ( i >> 10 ) ) );
						out.append( (char) ( 0xdc00 | ( i & 0x3ff ) ) );
					} else {
						out.append( (char) i );
					}
					continue;
				}
				out.append( (char) ( b1 & 0xff ) );
				out.append( (char) ( b2 & 0xff ) );
				out.append( (char) ( b3 & 0xff ) );
				out.append( (char) ( b4 & 0xff ) );
				continue;
			}
			// invalid or truncated byte sequence
			out.append( (char) ( b1 & 0xff ) );
		}
		return out;
	}

	/**
	 * C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
	 */
	private static char twoByteChar( byte b1, byte b2 )
	{
		return (char) ( ( b1 & 0x1f ) << 6 | ( b2 & 0x3f ) );
	}

	private static char threeByteChar( byte b1, byte b2, byte b3 )
	{
		return (char) ( ( b1 & 0xf ) << 12 | ( b2 & 0x3f ) << 6 | ( b3 & 0x3f ) );
	}

	private static int fourByteCodePoint( byte b1, byte b2, byte b3, byte b4 )
	{
		return ( b1 & 0x7 ) << 18 | ( b2 & 0x3f ) << 12 | ( b3 & 0x3f ) << 6 | ( b4 & 0x3f );
	}

	private static boolean isAscii( byte b )
	{
		return ( b & 0x80 ) == 0;
	}

	private static boolean isTwoByteLead( byte b )
	{
		return ( b & 0xe0 ) == 0xc0;
	}

	private static boolean isContinuation( byte b )
	{
		return ( b & 0xc0 ) == 0x80;
	}

	private static boolean isThreeByteLead( byte b )
	{
		return ( b & 0xf0 ) == 0xe0;
	}

	private static boolean isFourByteLead( byte b )
	{
		return ( b & 0xf8 ) == 0xf0;
	}

	/**
	 * Each char, surrogates included, becomes one byte up to 0x7F, two bytes up to 0x7FF, and
	 * three bytes otherwise. The array is sized by utf8Length, so index ends exactly at its
	 * length.
	 */
	public static byte[] toUtf8Bytes( CharSequence input )
	{
		if ( input == null || input.length() == 0 ) {
			return ByteCodec.EMPTY;
		}
		byte[] buffer = new byte[ utf8Length( input ) ];
		char ch;
		int index = 0, total = input.length();

		for ( int i = 0; i < total; i++ )
		{
			ch = input.charAt( i );
			if ( ( ch & 0xff80 ) == 0 ) {
				buffer[ index++ ] = (byte) ch;
			} else if ( ( ch & 0xf800 ) == 0 ) {
				buffer[ index++ ] = twoByteLead( ch );
				buffer[ index++ ] = continuationByte( ch );
			} else {
				buffer[ index++ ] = threeByteLead( ch );
				buffer[ index++ ] = middleByte( ch );
				buffer[ index++ ] = lastByte( ch );
			}
		}

		assert index == buffer.length : index + " " + buffer.length;
		return buffer;
	}

	/**
	 * Clears output first, then reserves three bytes per char, the most any single char takes
	 * here.
	 */
	public static ByteArray encodeUtf8Into( CharSequence input, ByteArray output )
	{
		output.clear();
		if ( input == null || input.length() == 0 ) {
			return output;
		}
		char ch;
		int total = input.length();

		output.ensureCapacity( total + ( total << 1 ) );

		for ( int i = 0; i < total; i++ )
		{
			ch = input.charAt( i );
			if ( ( ch & 0xff80 ) == 0 ) {
				output.append( (byte) ch );
			} else if ( ( ch & 0xf800 ) == 0 ) {
				output.append( twoByteLead( ch ) );
				output.append( continuationByte( ch ) );
			} else {
				output.append( threeByteLead( ch ) );
				output.append( middleByte( ch ) );
				output.append( lastByte( ch ) );
			}
		}
		return output;
	}

	/**
	 * These helpers split a char into lead and continuation bytes: 0xE9 gives C3 A9, and 0x20AC
	 * gives E2 82 AC through threeByteLead, middleByte and lastByte.
	 */
	private static byte twoByteLead( int codePoint )
	{
		int bits = codePoint >> 6;
		return (byte) ( 0xc0 | bits );
	}

	private static byte continuationByte( int codePoint )
	{
		int bits = codePoint & 0x3f;
		return (byte)( 0x80 | bits );
	}

	private static byte threeByteLead( int codePoint )
	{
		int bits = codePoint >> 12;
		return (byte)( 0xe0 | bits );
	}

	private static byte middleByte( int codePoint )
	{
		int bits = ( codePoint >> 6 ) & 0x3f;
		return (byte)( 0x80 | bits );
	}

	private static byte lastByte( int codePoint )
	{
		int bits = codePoint & 0x3f;
		return (byte)( 0x80 | bits );
	}

	/**
	 * Must use the same thresholds as the encoders, because toUtf8Bytes relies on it for an exact
	 * array size; null counts as 0.
	 */
	public static int utf8Length( CharSequence input )
	{
		if ( input == null ) {
			return 0;
		}
		int size = 0;
		for ( int i = input.length() - 1; i >= 0; i-- )
		{
			char ch = input.charAt( i );
			if ( ( ch & 0xff80 ) == 0 ) {
				size++;
			} else if ( ( ch & 0xf800 ) == 0 ) {
				size += 2;
			} else {
				size += 3;
			}
		}
		return size;
	}
}
