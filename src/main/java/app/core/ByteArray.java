package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A growable array of bytes. The valid bytes start at index 0 of the array;
 * 'size' bytes are valid.
 */
public class ByteArray
{
	// The bytes, valid from 0 to size.
	protected byte[] data;

	// Number of valid bytes.
	protected int size = 0;

	// The charset used by toString().
	private String charset = "ISO-8859-1";

	public ByteArray() {
		this( 64 );
	}
	public ByteArray( int capacity ) {
		data = new byte[capacity];
	}
	/**
	 * Holds the chars of the string as bytes (ISO-8859-1).
	 */
	public ByteArray( String s ) {
		this( s.length() );
		set( s );
	}
	public ByteArray( ByteArray b ) {
		this( b.size );
		append( b );
	}

	public int length() {
		return size;
	}
	public int size() {
		return size;
	}
	public byte byteAt( int i ) {
		if( i >= size )
			throw new IndexOutOfBoundsException( i+", "+size );
		return data[i];
	}
	/**
	 * @return the underlying array; the first length() bytes are valid.
	 */
	public byte[] getBytes() {
		return data;
	}
	/**
	 * @return a copy of the valid bytes.
	 */
	public byte[] toBytes() {
		byte[] b = new byte[size];
		System.arraycopy( data, 0, b, 0, size );
		return b;
	}

	public void clear() {
		size = 0;
	}
	public void ensureCapacity( int len ) {
		if( len > data.length ) {
			int newLen = data.length << 1;
			if( newLen < len )
				newLen = len;
			byte[] buf = new byte[newLen];
			System.arraycopy( data, 0, buf, 0, size );
			data = buf;
		}
	}
	/**
	 * Sets the number of valid bytes, growing the array as needed.
	 */
	public void setLength( int len ) {
		ensureCapacity( len );
		size = len;
	}

	public void append( byte b ) {
		ensureCapacity( size + 1 );
		data[size++] = b;
	}
	public void append( byte[] buf ) {
		append( buf, 0, buf.length );
	}
	public void append( byte[] buf, int start, int len ) {
		if( len > 0 ) {
			ensureCapacity( size + len );
			System.arraycopy( buf, start, data, size, len );
			size += len;
		}
	}
	public void append( ByteArray b ) {
		append( b.data, 0, b.size );
	}
	/**
	 * Appends the chars of the string as bytes (ISO-8859-1).
	 */
	public void append( String s ) {
		int len = s.length();
		ensureCapacity( size + len );
		for( int i = 0; i < len; ++i )
			data[size++] = (byte)s.charAt( i );
	}
	/**
	 * Appends the decimal digits of the number.
	 */
	public void appendNumber( long n ) {
		append( Long.toString( n ) );
	}

	/**
	 * Decodes the bytes as header text into text, replacing its content (see toChars).
	 */
	public void append( TextBuffer text, String charsetName ) {
		toChars( text, charsetName );
	}

	/**
	 * Decodes the bytes as header text (MIME encoded words, UTF-8, or the named
	 * charset, ISO-8859-1 if none) into out, replacing its content.
	 * @return out
	 */
	public TextBuffer toChars( TextBuffer out, String charsetName ) {
		MimeTextDecoder decoder = new MimeTextDecoder();
		decoder.setCharset( charsetName );
		decoder.decodeBytes( this, true );
		out.clear();
		return decoder.appendTo( out );
	}

	/**
	 * Replaces the content with the chars of the string.
	 */
	public void set( String s ) {
		size = 0;
		append( s );
	}
	/**
	 * Replaces the content with a copy of part of a byte array.
	 */
	public void load( byte[] buf, int start, int len ) {
		size = 0;
		append( buf, start, len );
	}
	/**
	 * Appends all bytes of the stream, up to its end.
	 */
	public void readFrom( InputStream in ) throws IOException {
		int n;
		do {
			ensureCapacity( size + 1024 );
			n = in.read( data, size, data.length - size );
			if( n > 0 )
				size += n;
		} while( n >= 0 );
	}

	/**
	 * Tells what the bytes hold: 1 MIME encoded words ("=?...?="),
	 * 2 UTF-8 (ASCII too), 3 other 8-bit text. If not 'eol', the bytes may end within a
	 * UTF-8 sequence that continues in the next chunk.
	 */
	public int classify( boolean eol ) {
		int start = indexOf( (byte)'=', 0 );
		while( start >= 0 && start + 1 < size ) {
			if( data[start+1] == '?' ) {
				for( int i = start + 2; i + 1 < size; ++i )
					if( data[i] == '?' && data[i+1] == '=' )
						return 1;
				break;
			}
			start = indexOf( (byte)'=', start + 1 );
		}
		int i = 0;
		while( i < size ) {
			int c = data[i] & 0xff;
			if( c < 0x80 ) {
				++i;
				continue;
			}
			int n = c >= 0xf0 && c < 0xf8 ? 3 : c >= 0xe0 ? 2 : c >= 0xc2 && c < 0xe0 ? 1 : -1;
			if( c >= 0xf8 )
				n = -1;
			if( n < 0 )
				return 3;
			for( int k = 1; k <= n; ++k ) {
				if( i + k >= size )
					return eol ? 3 : 2;
				if( (data[i+k] & 0xc0) != 0x80 )
					return 3;
			}
			i += n + 1;
		}
		return 2;
	}
	/**
	 * Whether the bytes are the text of a base64 encoded word.
	 */
	public boolean isValidBase64() {
		if( size == 0 || (size & 3) != 0 )
			return false;
		for( int i = 0; i < size; ++i )
			if( !TextUtils.isBase64Char( (char)data[i] ) )
				return false;
		return true;
	}
	/**
	 * Whether the bytes are the text of a quoted-printable encoded word.
	 */
	public boolean isValidQuotedPrintable() {
		for( int i = 0; i < size; ++i ) {
			int c = data[i];
			if( c == '=' ) {
				if( i + 2 >= size || ByteCodec.hexValue( data[i+1] ) < 0 || ByteCodec.hexValue( data[i+2] ) < 0 )
					return false;
				i += 2;
			} else if( c <= ' ' || c == '?' ) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Replaces base64 text by the bytes it encodes.
	 * @return false, leaving the content unchanged, if it is not valid base64.
	 */
	public boolean unpack() {
		byte[] b;
		try {
			b = java.util.Base64.getMimeDecoder().decode( toBytes() );
		} catch( IllegalArgumentException e ) {
			return false;
		}
		load( b, 0, b.length );
		return true;
	}
	/**
	 * Replaces the text of a quoted-printable encoded word by the bytes it
	 * encodes: "=XX" is the byte of hex value XX, "_" a space.
	 * @return false, leaving the content unchanged, if an escape is not valid.
	 */
	public boolean unquote() {
		if( !isValidQuotedPrintable() )
			return false;
		int n = 0;
		for( int i = 0; i < size; ++i ) {
			byte c = data[i];
			if( c == '=' ) {
				c = (byte)( (ByteCodec.hexValue( data[i+1] ) << 4) | ByteCodec.hexValue( data[i+2] ) );
				i += 2;
			} else if( c == '_' ) {
				c = ' ';
			}
			data[n++] = c;
		}
		size = n;
		return true;
	}
	/**
	 * Whether the bytes are the line that ends a multi-line NNTP reply: a single dot.
	 */
	public boolean isTerminator() {
		return size == 1 && data[0] == '.';
	}
	/**
	 * Decodes a line of a quoted-printable body in place: trailing white space
	 * is dropped, "=XX" becomes the byte of hex value XX, and a "=" at the end
	 * (a soft line break: the line goes on in the next one) is removed.
	 * @param softBreak  softBreak[0] receives whether the line ended with a soft line break.
	 * @return true if the line ended with a soft line break.
	 */
	public boolean matchesTerminator( boolean[] softBreak ) {
		int end = size;
		while( end > 0 && (data[end-1] == ' ' || data[end-1] == '\t') )
			--end;
		boolean soft = end > 0 && data[end-1] == '=';
		if( soft )
			--end;
		int n = 0;
		for( int i = 0; i < end; ++i ) {
			byte c = data[i];
			if( c == '=' && i + 2 < end && ByteCodec.hexValue( data[i+1] ) >= 0 && ByteCodec.hexValue( data[i+2] ) >= 0 ) {
				c = (byte)( (ByteCodec.hexValue( data[i+1] ) << 4) | ByteCodec.hexValue( data[i+2] ) );
				i += 2;
			}
			data[n++] = c;
		}
		size = n;
		softBreak[0] = soft;
		return soft;
	}

	public int indexOf( byte b, int startPos ) {
		for( int i = startPos < 0 ? 0 : startPos; i < size; ++i )
			if( data[i] == b )
				return i;
		return -1;
	}
	/**
	 * Searches backwards from startPos (inclusive).
	 */
	public int lastIndexOf( byte b, int startPos ) {
		for( int i = startPos >= size ? size - 1 : startPos; i >= 0; --i )
			if( data[i] == b )
				return i;
		return -1;
	}
	/**
	 * Parses the decimal digits from 'first' to 'last', both inclusive.
	 */
	public int parseInt( int first, int last ) {
		if( first > last || last >= size )
			throw new NumberFormatException( "Error parsing int in "+this );
		int value = 0;
		for( int i = first; i <= last; ++i ) {
			int c = data[i];
			if( c < '0' || c > '9' )
				throw new NumberFormatException( "Error parsing int in "+this );
			value = value * 10 + (c - '0');
		}
		return value;
	}

	/**
	 * @param charset  the character set used by toString().
	 */
	public void setCharset( String charset ) {
		this.charset = charset;
	}
	@Override
	public String toString() {
		try {
			return new String( data, 0, size, charset );
		} catch( UnsupportedEncodingException e ) {
			return new String( data, 0, size, java.nio.charset.StandardCharsets.ISO_8859_1 );
		}
	}

	@Override
	public boolean equals( Object o ) {
		if( !(o instanceof ByteArray) )
			return false;
		ByteArray b = (ByteArray)o;
		if( b.size != size )
			return false;
		for( int i = 0; i < size; ++i )
			if( data[i] != b.data[i] )
				return false;
		return true;
	}
	@Override
	public int hashCode() {
		int hash = 0;
		for( int i = 0; i < size; ++i )
			hash = 31 * hash + data[i];
		return hash;
	}
}
