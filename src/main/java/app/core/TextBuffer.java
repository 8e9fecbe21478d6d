package app.core;

import java.nio.CharBuffer;
import java.text.Normalizer;

/**
 * A mutable sequence of characters, reused to avoid creating Strings.
 * Equal contents give equal buffers, so a buffer can be a map key.
 */
public final class TextBuffer implements CharSequence
{
	private char[] value;
	private int count = 0;

	public TextBuffer() {
		this( 16 );
	}
	public TextBuffer( int capacity ) {
		value = new char[capacity];
	}
	public TextBuffer( String s ) {
		this( s.length() + 16 );
		append( s );
	}
	public TextBuffer( TextBuffer b ) {
		this( b.count + 16 );
		append( b );
	}

	public int length() {
		return count;
	}
	public boolean isEmpty() {
		return count == 0;
	}
	public char charAt( int i ) {
		if( i < 0 || i >= count )
			throw new StringIndexOutOfBoundsException( i );
		return value[i];
	}
	public void setChar( int i, char ch ) {
		if( i < 0 || i >= count )
			throw new StringIndexOutOfBoundsException( i );
		value[i] = ch;
	}
	public void clear() {
		count = 0;
	}
	public void ensureCapacity( int len ) {
		if( len > value.length ) {
			int newLen = value.length << 1;
			if( newLen < len )
				newLen = len;
			char[] buf = new char[newLen];
			System.arraycopy( value, 0, buf, 0, count );
			value = buf;
		}
	}
	/**
	 * Cuts the text to 'len' chars, or pads it with NUL chars.
	 */
	public void setLength( int len ) {
		ensureCapacity( len );
		for( int i = count; i < len; ++i )
			value[i] = 0;
		count = len;
	}
	/**
	 * Releases the unused capacity.
	 */
	public void finish() {
		if( value.length > count ) {
			char[] buf = new char[count];
			System.arraycopy( value, 0, buf, 0, count );
			value = buf;
		}
	}

	/* ============================= */
	//--- Appending ---
	/* ============================= */

	public void append( char ch ) {
		ensureCapacity( count + 1 );
		value[count++] = ch;
	}
	public void appendChar( char ch ) {
		append( ch );
	}
	public void append( String s ) {
		int len = s.length();
		ensureCapacity( count + len );
		s.getChars( 0, len, value, count );
		count += len;
	}
	public void append( int n ) {
		append( Integer.toString( n ) );
	}
	public void append( long n ) {
		append( Long.toString( n ) );
	}
	public void append( TextBuffer b ) {
		append( b, 0, b.count );
	}
	/**
	 * Appends 'len' chars of the buffer, from 'start'.
	 */
	public void append( TextBuffer b, int start, int len ) {
		ensureCapacity( count + len );
		System.arraycopy( b.value, start, value, count, len );
		count += len;
	}
	/**
	 * Appends the remaining chars of the char buffer.
	 */
	public void append( CharBuffer chars ) {
		int len = chars.remaining();
		ensureCapacity( count + len );
		chars.get( value, count, len );
		count += len;
	}
	/**
	 * Appends the chars from 'start' to 'end' (exclusive) to sb.
	 */
	public void appendRange( int start, int end, StringBuffer sb ) {
		sb.append( value, start, end - start );
	}
	public void insert( int pos, String s ) {
		int len = s.length();
		ensureCapacity( count + len );
		System.arraycopy( value, pos, value, pos + len, count - pos );
		s.getChars( 0, len, value, pos );
		count += len;
	}
	public void insert( int pos, char ch ) {
		ensureCapacity( count + 1 );
		System.arraycopy( value, pos, value, pos + 1, count - pos );
		value[pos] = ch;
		++count;
	}

	/* ============================= */
	//--- Replacing ---
	/* ============================= */

	public void setText( String s ) {
		count = 0;
		append( s );
	}
	public void copyFrom( TextBuffer b ) {
		count = 0;
		append( b );
	}
	/**
	 * Feeds all chars to the matcher.
	 */
	public void copyTo( StringMatcher m ) {
		for( int i = 0; i < count; ++i )
			m.feed( value[i] );
	}
	/**
	 * Keeps only the 'len' chars from 'start' (fewer if the text ends before).
	 */
	public void keepRange( int start, int len ) {
		if( start + len > count )
			len = count - start;
		System.arraycopy( value, start, value, 0, len );
		count = len;
	}
	/**
	 * Removes leading and trailing spaces and control chars.
	 */
	public void trim() {
		int first = 0;
		int last = count;
		while( first < last && value[first] <= ' ' )
			++first;
		while( last > first && value[last-1] <= ' ' )
			--last;
		keepRange( first, last - first );
	}
	/**
	 * Keeps only the chars within the ranges given as pairs of first and
	 * last char, e.g. "AZ09".
	 */
	public void retainChars( String ranges ) {
		int n = 0;
		for( int i = 0; i < count; ++i ) {
			char ch = value[i];
			for( int r = 0; r + 1 < ranges.length(); r += 2 ) {
				if( ch >= ranges.charAt( r ) && ch <= ranges.charAt( r+1 ) ) {
					value[n++] = ch;
					break;
				}
			}
		}
		count = n;
	}
	/**
	 * Converts to upper case.
	 */
	public void foldCase() {
		for( int i = 0; i < count; ++i )
			value[i] = Character.toUpperCase( value[i] );
	}
	/**
	 * Converts to the form used for matching: accents removed, upper case.
	 */
	public void normalize() {
		String s = Normalizer.normalize( CharBuffer.wrap( value, 0, count ), Normalizer.Form.NFD );
		count = 0;
		for( int i = 0, n = s.length(); i < n; ++i ) {
			char ch = s.charAt( i );
			if( Character.getType( ch ) != Character.NON_SPACING_MARK )
				append( Character.toUpperCase( ch ) );
		}
	}

	/* ============================= */
	//--- Searching ---
	/* ============================= */

	public int indexOf( char ch ) {
		return indexOf( ch, 0 );
	}
	public int indexOf( char ch, int from ) {
		for( int i = from < 0 ? 0 : from; i < count; ++i )
			if( value[i] == ch )
				return i;
		return -1;
	}
	public int lastIndexOf( char ch ) {
		return lastIndexOf( ch, count - 1 );
	}
	/**
	 * Searches backwards from 'from' (inclusive).
	 */
	public int lastIndexOf( char ch, int from ) {
		for( int i = from >= count ? count - 1 : from; i >= 0; --i )
			if( value[i] == ch )
				return i;
		return -1;
	}
	/**
	 * Replaces the first occurrence of target, or every one if 'all', by replacement.
	 * @return the number of occurrences replaced.
	 */
	public int replace( String target, String replacement, boolean all ) {
		int found = 0;
		int from = 0;
		int n = target.length();
		while( true ) {
			int i = from;
			while( i + n <= count && !regionMatches( false, i, target, 0, n ) )
				++i;
			if( i + n > count )
				return found;
			++found;
			setRange( i, i + n, replacement );
			if( !all )
				return found;
			from = i + replacement.length();
		}
	}
	private void setRange( int start, int end, String s ) {
		int len = s.length();
		ensureCapacity( count - (end - start) + len );
		System.arraycopy( value, end, value, start + len, count - end );
		s.getChars( 0, len, value, start );
		count += len - (end - start);
	}
	public boolean contains( TextBuffer b ) {
		int n = b.count;
		for( int i = 0; i + n <= count; ++i ) {
			int j = 0;
			while( j < n && value[i+j] == b.value[j] )
				++j;
			if( j == n )
				return true;
		}
		return false;
	}
	public boolean endsWith( String s ) {
		int len = s.length();
		return len <= count && regionMatches( false, count - len, s, 0, len );
	}
	public boolean equalsString( String s ) {
		return s.length() == count && regionMatches( false, 0, s, 0, count );
	}
	/**
	 * Same as String.regionMatches().
	 */
	public boolean regionMatches( boolean ignoreCase, int offset, String s, int sOffset, int len ) {
		if( offset < 0 || sOffset < 0 || offset + len > count || sOffset + len > s.length() )
			return false;
		while( len-- > 0 ) {
			char c1 = value[offset++];
			char c2 = s.charAt( sOffset++ );
			if( c1 != c2 && !(ignoreCase && Character.toUpperCase( c1 ) == Character.toUpperCase( c2 )) )
				return false;
		}
		return true;
	}

	@Override
	public boolean equals( Object o ) {
		if( !(o instanceof TextBuffer) )
			return false;
		TextBuffer b = (TextBuffer)o;
		if( b.count != count )
			return false;
		for( int i = 0; i < count; ++i )
			if( value[i] != b.value[i] )
				return false;
		return true;
	}
	@Override
	public int hashCode() {
		int hash = 0;
		for( int i = 0; i < count; ++i )
			hash = 31 * hash + value[i];
		return hash;
	}
	public CharSequence subSequence( int start, int end ) {
		return new String( value, start, end - start );
	}
	@Override
	public String toString() {
		return new String( value, 0, count );
	}
}
