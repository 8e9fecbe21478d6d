/*
 * Turns lines of raw bytes into text, choosing per line between a configurable charset decoder, a
 * hand-written UTF-8 decoder and a parser for =?charset?X?text?= encoded words, according to the
 * value ByteArray.classify returns. decodeBytes clears the output, routes the line, and leaves the
 * result in a TextBuffer that toString or appendTo read until the next decode call. CharsetDecoder
 * instances are cached per charset name in a pool and share one pair of 256-unit NIO buffers. When
 * a line is fed with eol false, an incomplete trailing UTF-8 sequence or undecoded tail bytes are
 * kept in fields and finished by the next call, which skips classification; an eol call or reset
 * discards them.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class MimeTextDecoder implements LineParser
{
    /**
     * Cache of DecodingContext entries, each pairing a charset name with its decoder, searched
     * linearly by getDecoder and walked by reset.
     */
    private final BoundedPool decoders = new BoundedPool( 8 );

    /**
     * Scratch buffers shared by decodeString and decodeChunk; their 256-unit capacity sets the
     * slice size decodeChunk feeds to a decoder and the largest tail that can be kept pending.
     */
    private final ByteBuffer byteBuffer = ByteBuffer.allocate( 256 );
    private final CharBuffer charBuffer = CharBuffer.allocate( 256 );

    /**
     * Holds only the text of the most recent decode call, because every entry point clears it
     * first.
     */
    private final TextBuffer output = new TextBuffer( 256 );
    /**
     * Charset for lines routed to decodeWithCharset; setCharset mutates this object rather than
     * replacing it.
     */
    private ByteArray charset = new ByteArray( "ISO-8859-1" );
    /**
     * Reused scratch holding first a charset name and then, in decodeEncodedWords, the encoded
     * text of the same word, so the decoder lookup must happen before it is reloaded.
     */
    private final ByteArray wordCharset = new ByteArray();
    /**
     * Last value from classify, -1 before any non-empty line; continuation calls and empty input
     * leave it unchanged.
     */
    private int state = -1;
    /**
     * UTF-8 carry-over: 1 means the lead byte of a two-byte sequence is saved, 2 the lead byte of
     * a three-byte sequence, 3 that lead byte plus its second byte in pendingByteTwo.
     */
    private int pendingCount = 0;
    private byte pendingByte;
    private byte pendingByteTwo;
    /**
     * Undecoded tail bytes left by decodeChunk at the end of a non-eol call, prepended to the next
     * chunk; pendingLength is the count in use, not the array length.
     */
    private byte[] pendingBuffer = null;
    private int pendingLength = 0;


    /**
     * A null or empty name selects ISO-8859-1.
     */
    public void setCharset( final String charset1 )
    {
        if( TextUtils.isEmpty( charset1 ) )
            this.charset.set( "ISO-8859-1" );
        else
            this.charset.set( charset1 );
    }

    /**
     * Returns the classify result of the last line that was classified, not of continuation calls.
     */
    public int getState()
    {
        return state;
    }

    /**
     * Looks up a decoder by comparing name bytes with each cached entry and moves a hit to the
     * front of the pool; on a miss it resolves the Charset and caches a new entry keyed by a new
     * ByteArray built from charset1, since the caller's object may be wordCharset, which is
     * reloaded per word. An illegal name is rethrown as UnsupportedCharsetException so callers
     * catch a single exception type.
     */
    private CharsetDecoder getDecoder( final ByteArray charset1 )
    {
        final BoundedPool objPool = decoders;
        objPool.rewind();

        DecodingContext context;
        while( objPool.hasNext() )
        {
            context = (DecodingContext)objPool.next();

            if( charset1.equals( context.getBuffer() ) )
            {
                objPool.moveToFront();
                return context.getDecoder();
            }
        }

        final Charset cs;
        try
        {
            cs = Charset.forName( charset1.toString() );
        }
        catch( final IllegalCharsetNameException e )
        {
            throw new UnsupportedCharsetException( charset1.toString() );
        }

        context = new DecodingContext( this, new ByteArray( charset1 ), cs );
        objPool.add( context );
        return context.getDecoder();
    }

    /**
     * An empty or null line returns with empty output and keeps any pending bytes. eol true drops
     * earlier pending state before classifying; eol false with pending state resumes the decoder
     * that left it, without classifying the line again.
     */
    public void decodeBytes( final ByteArray bytes, final boolean eol )
    {
        output.clear();

        if( bytes == null || bytes.length() == 0 )
            return;

        if( eol )
        {
            this.pendingCount = 0;
            pendingLength = 0;
        }
        else
        {
            if( pendingCount != 0 )
            {
                decodeUtf8( bytes );
                return;
            }

            if( pendingLength > 0 )
            {
                decodeWithCharset( bytes, eol );
                return;
            }
        }

        state = bytes.classify( eol );

        switch( state )
        {
            case 0:
            case 3:
                decodeWithCharset( bytes, eol );
                break;

            case 1:
                decodeEncodedWords( bytes );
                break;

            case 2:
                decodeUtf8( bytes );
                break;

            default:
                // Any classify value outside 0 to 3 is treated as a broken state.
                throw new IllegalStateException( Integer.toString( state ) );
        }
    }

    @Override
    public String toString()
    {
        return output.toString();
    }

    public TextBuffer appendTo( final TextBuffer out )
    {
        out.append( output );
        return out;
    }

    /**
     * The argument is a charset name, not text: it decodes only the bytes kept in pendingBuffer as
     * final input, flushes and resets the decoder, and leaves pendingLength as it was. An unknown
     * charset leaves the output empty.
     */
    public void decodeString( final String s )
    {
        output.clear();

        try
        {
            wordCharset.set( TextUtils.isEmpty( s ) ? "ISO-8859-1" : s );
            final CharsetDecoder decoder = getDecoder( wordCharset );

            final ByteBuffer bytes = byteBuffer;
            final CharBuffer chars = charBuffer;

            bytes.clear();
            chars.clear();

            if( pendingLength > 0 )
                bytes.put( pendingBuffer, 0, pendingLength );

            bytes.flip();
            decoder.decode( bytes, chars, true );
            flushDecoder( decoder, chars );
            decoder.reset();
        }
        catch( final UnsupportedCharsetException e )
        {
        }
    }

    /**
     * Calls flush repeatedly while it reports overflow, moving each batch of characters into the
     * output so that a decoder holding more than charBuffer can take is fully drained.
     */
    private void flushDecoder( final CharsetDecoder decoder, final CharBuffer chars )
    {
        CoderResult result;

        do
        {
            result = decoder.flush( chars );

            if( chars.position() > 0 )
            {
                output.append( chars.flip() );
                chars.clear();
            }
        }
        while( result.isOverflow() );

        // check for malformed input error
        if( result.isError() )
        {
        }
    }

    /**
     * Drops carried UTF-8 and tail bytes and resets every cached decoder; the output, state and
     * configured charset are kept.
     */
    public void reset()
    {
        pendingCount = 0;
        pendingLength = 0;
        final BoundedPool objPool = decoders;
        objPool.rewind();
        DecodingContext context;

        while( objPool.hasNext() )
        {
            context = (DecodingContext)objPool.next();
            final CharsetDecoder decoder = context.getDecoder();
            decoder.reset();
        }
    }

    /**
     * Copies bytes as chars 0 to 255 and replaces each well-formed encoded word with its decoded
     * text. Whenever a candidate fails a check, only the '=' is emitted and scanning resumes right
     * after it, so the remainder of a bad word is copied as plain bytes.
     */
    private void decodeEncodedWords( final ByteArray input )
    {
        assert output.length() == 0 : output.length();

        final int length = input.length();
        output.ensureCapacity( length );

        // An '=' is tried as a word start only if the next index is at most length - 10; for a
        // 20-byte line, an '=' at index 10 gives pos 11 > 10 and is copied literally.
        final int eq = length - 10;
        final byte[] bytes = input.getBytes();

        // =?charset?X?text?=
        int pos = 0;
        boolean word = false; // whether an encoded word has been decoded
        int sp = -1; // output length after the last encoded word
        final TextBuffer out = output;

        while( pos < length )
        {
            final byte current = bytes[ pos++ ];

            if( current != '=' )
            {
                out.append( (char)(current & 0xFF) );
                continue;
            }

            // too close to the end for an encoded word
            if( pos > eq )
            {
                out.append( '=' );
                continue;
            }

            // is it really an encoded word?
            if( bytes[ pos ] != '?' )
            {
                out.append( '=' );
                continue;
            }

            // The charset name runs from pos + 1 up to this '?', and the check below keeps
            // charsetEnd + 2 inside the array.
            final int charsetEnd = input.indexOf( (byte)'?', pos + 1 );
            // from pos to charsetEnd is charset

            if( charsetEnd == -1 || charsetEnd >= length - 2 )
            {
                out.append( '=' );
                continue;
            }

            // Requiring '?' two bytes after the name limits the encoding letter to exactly one
            // byte.
            if( bytes[ charsetEnd + 2 ] != '?' )
            {
                out.append( '=' );
                continue;
            }

            final int dataEnd = input.indexOf( (byte)'?', charsetEnd + 3 );

            // dataEnd must leave room for the closing '=' at dataEnd + 1.
            if( dataEnd == -1 || dataEnd >= length - 1 )
            {
                out.append( '=' );
                continue;
            }

            // ?= ending
            if( bytes[ dataEnd + 1 ] != '=' )
            {
                out.append( '=' );
                continue;
            }

            try
            {
                final ByteArray word1 = wordCharset;
                word1.load( bytes, pos + 1, charsetEnd - pos - 1 ); // charset

                final CharsetDecoder decoder = getDecoder( word1 );
                // Each word is decoded as complete input, so state left by an earlier word or line
                // must not leak into it.
                decoder.reset();

                final char kind = Character.toUpperCase( (char)(bytes[ charsetEnd + 1 ] & 0xFF) );
                final int wordLen = dataEnd - charsetEnd - 3;
                word1.load( bytes, charsetEnd + 3, wordLen ); // encoded text

                // if kind is B, then base64 word
                if( kind == 'B' )
                {
                    // unpack and unquote turn word1's bytes into the raw charset bytes in place,
                    // which decodeChunk then reads through getBytes and length.
                    if( !word1.isValidBase64() || !word1.unpack() )
                    {
                        out.append( '=' );
                        continue;
                    }

                    // jump over encoded word
                    pos = dataEnd + 2;
                }
                // if Q, then quoted
                else if( kind == 'Q' )
                {
                    if( !word1.unquote() )
                    {
                        out.append( '=' );
                        continue;
                    }

                    // jump over encoded word
                    pos = dataEnd + 2;
                }
                else
                {
                    out.append( '=' );
                    continue;
                }

                // Runs only once an earlier word was decoded; if everything appended since sp is
                // at or below space, it is cut off, so "=?x?Q?a?= =?x?Q?b?=" yields "ab", while
                // any printable character between keeps the gap.
                if( word )
                {
                    // drop whitespace between adjacent encoded words
                    boolean whitespace = true;
                    final int len = out.length();

                    for( int i = sp; i < len; i++ )
                    {
                        if( out.charAt( i ) > 32 )
                        {
                            whitespace = false;
                            break;
                        }
                    }

                    if( whitespace )
                    {
                        out.setLength( sp );
                    }
                }

                // eol true makes decodeChunk flush and reset the decoder and turn an incomplete
                // tail into raw chars instead of keeping it pending.
                decodeChunk( decoder, word1.getBytes(), 0, word1.length(), true );
                word = true;
                sp = out.length();
            }
            catch( final UnsupportedCharsetException e )
            {
                out.append( '=' );
            }
        }
    }

    /**
     * Feeds array in slices that fit byteBuffer after any prepended pending bytes. endOfInput is
     * passed true only for the last slice of an eol call, so a non-eol decoder keeps its internal
     * state for the next line.
     */
    private void decodeChunk( final CharsetDecoder decoder, final byte[] array, final int offset, int count, final boolean eol )
    {
        // Returns before the pending bytes are consumed, so they stay for a later call.
        if( count == 0 )
            return;

        final ByteBuffer bytes = this.byteBuffer;
        final CharBuffer chars = this.charBuffer;
        bytes.clear();
        chars.clear();

        if( pendingLength > 0 )
        {
            bytes.put( pendingBuffer, 0, pendingLength );
            pendingLength = 0;
        }

        int off = offset;

        while( count > 0 )
        {
            final int size = Math.min( count, bytes.capacity() - bytes.position() );
            bytes.put( array, off, size );
            bytes.flip();
            count -= size;
            off += size;

            final CoderResult result = decoder.decode( bytes, chars, !eol ? false : count == 0 );

            if( chars.position() > 0 )
                output.append( chars.flip() );

            // On malformed or unmappable input every byte still in the slice, starting at the
            // failing one, is appended as a char 0 to 255, and decoding goes on with the next
            // slice.
            if( result.isError() )
            {
                while( bytes.hasRemaining() )
                    output.append( (char)(bytes.get() & 0xFF) );
            }
            else if( bytes.hasRemaining() ) // save pending for next time
            {
                // Bytes left without an error are an incomplete sequence at the slice end or input
                // that did not fit in charBuffer.
                final int left = bytes.limit() - bytes.position();
                assert left > 0 : left;

                if( count == 0 )
                {
                    if( eol )
                    {
                        while( bytes.hasRemaining() )
                            output.append( (char)(bytes.get() & 0xFF) );
                    }
                    else
                    {
                        // keep the incomplete tail for the next call
                        if( pendingBuffer == null || pendingBuffer.length < left )
                            pendingBuffer = new byte[ left ];

                        bytes.get( pendingBuffer, 0, left );
                        pendingLength = left;
                    }
                }
                else
                {
                    // feed the undecoded tail again
                    count += left;
                    off -= left;
                }
            }

            bytes.clear();
            chars.clear();
        }

        if( eol )
        {
            // Flushing and resetting only on eol lets a multi-line call sequence share one decoder
            // state.
            flushDecoder( decoder, chars );
            decoder.reset();
        }
    }

    /**
     * Decodes UTF-8 by hand into UTF-16, first completing any sequence carried in pendingByte and
     * pendingByteTwo. Continuation bits are not checked, stray continuation bytes and lead bytes
     * 0xF8 and above are skipped, and only two- and three-byte sequences cut by the end of the
     * input are carried to the next call.
     */
    private void decodeUtf8( final ByteArray input )
    {
        assert output.length() == 0 : output.length();

        int size = input.length();
        if( size == 0 )
            return;

        output.ensureCapacity( size );

        final TextBuffer out = this.output;
        // This local holds the end index and shadows the field of the same name.
        int state = size;// end of buffer
        byte[] bytes = input.getBytes();

        int pos = 0; // start of buffer

        // we must swallow pending bytes
        if( pendingCount != 0 )
        {
            // Input is never empty here, so the first byte exists; case 2 needs two bytes and with
            // one it saves it and waits for a third call.
            switch( pendingCount )
            {
                case 1: // second byte of a two-byte sequence
                    out.append( (char)((((pendingByte & 0x1F) << 6) | ((bytes[ pos++ ] & 0x3F) << 0))) );
                    break;

                case 2: // last two bytes of a three-byte sequence
                    // only one byte available
                    if( size == 1 )
                    {
                        pendingByteTwo = bytes[ pos ];
                        pendingCount = 3;
                        return;
                    }

                    assert size >= 2 : size;
                    out.append( (char)((((pendingByte & 0x0F) << 12) | ((bytes[ pos++ ] & 0x3F) << 6) | ((bytes[ pos++ ] & 0x3F) << 0))) );
                    break;

                case 3: // last byte of a three-byte sequence
                    out.append( (char)((((pendingByte & 0x0F) << 12) | ((pendingByteTwo & 0x3F) << 6) | ((bytes[ pos++ ] & 0x3F) << 0))) );
                    break;

            }

            pendingCount = 0;
        }

        while( pos < state )
        {
            final int c = bytes[ pos++ ] & 0xFF;

            switch( c >> 4 )
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: // 0xxxxxxx
                    out.append( (char)c );
                    break;

                case 12:
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                case 13: // 110x xxxx   10xx xxxx
                    if( pos < state )
                    {
                        out.append( (char)(((c & 0x1F) << 6) | ((bytes[ pos++ ] & 0x3F) << 0)) );
                    }
                    else
                    {
                        // pos equals the end here, so bytes[state - 1] is the lead byte c itself.
                        pendingByte = bytes[ state - 1 ];
                        pendingCount = 1; // one byte left but need two
                    }
                    break;

                case 14: // 1110 xxxx  10xx xxxx  10xx xxxx
                    // Enough input needs two bytes after the lead; with one, both remaining bytes
                    // are saved and pos++ ends the loop.
                    if( pos < state - 1 )
                    {
                        out.append( (char)(((c & 0x0F) << 12) | ((bytes[ pos++ ] & 0x3F) << 6) | ((bytes[ pos++ ] & 0x3F) << 0)) );
                    }
                    else if( pos == state - 1 )
                    {
                        // two bytes left but need three
                        pendingByte = bytes[ state - 2 ];
                        pendingByteTwo = bytes[ state - 1 ];
                        pendingCount = 3; // two bytes
                        pos++;
                    }
                    else
                    {
                        pendingByte = bytes[ state - 1 ];
                        pendingCount = 2; // one byte
                    }
                    break;

                case 15: // 1111 0xxx  10xx xxxx  10xx xxxx  10xx xxxx
                    // Example: F0 9F 98 80 gives code point 0x1F600, appended as the surrogate
                    // pair 0xD83D 0xDE00; a lead byte without three following bytes is dropped and
                    // its continuation bytes are skipped by the default case.
                    if( c < 0xF8 && pos < state - 2 )
                    {
                        final int cp = ((c & 0x07) << 18) | ((bytes[ pos++ ] & 0x3F) << 12) | ((bytes[ pos++ ] & 0x3F) << 6) | (bytes[ pos++ ] & 0x3F);
                        out.append( Character.highSurrogate( cp ) );
                        out.append( Character.lowSurrogate( cp ) );
                    }
                    break;

                default: // 10xx xxxx, 1111 1xxx
                    break;
            }
        }
    }

    /**
     * An unsupported configured charset is replaced by ISO-8859-1 and the call retried once; that
     * charset is required on every Java platform, so the retry finds a decoder.
     */
    private void decodeWithCharset( final ByteArray input, final boolean eol )
    {
        try
        {
            final CharsetDecoder decoder = getDecoder( charset );
            final int length = input.length();
            final byte[] array = input.getBytes();
            decodeChunk( decoder, array, 0, length, eol );
        }
        catch( final UnsupportedCharsetException e )
        {
            setCharset( null );
            decodeWithCharset( input, eol );
        }
    }

}
