/*
 * Stream wrapper that reads fixed-size values: four-byte groups, single bytes, two-byte ints and
 * eight-byte longs via ByteCodec, and big integers of a given byte count. Every array read goes
 * through readFully, which blocks until the full count arrives or the stream ends.
 */
package app.core;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader extends FilterInputStream
{
	private byte[] pending = null;

	public DataReader( InputStream in )
	{
		super( in );
	}

	public byte[] readInt32() throws IOException
	{
		// an int is 32 bits
		byte[] buf = new byte[ 4 ];

		return readInto( buf, 0 );
	}

	public byte[] readInto( byte[] b, int offset ) throws IOException
	{
		if ( b.length < 4 ) {
			throw new IndexOutOfBoundsException();
		}

		readFully( b, offset, 4 );
		return b;
	}

	public int readByte() throws IOException
	{
		return ByteCodec.readByte( in );
	}

	public int readUnsignedByte() throws IOException
	{
		return ByteCodec.readByte( in );
	}

	public int readSignedByte() throws IOException
	{
		return ByteCodec.readByte( in );
	}

	/**
	 * A count of zero or less returns null; otherwise the bytes form a big-endian two's-complement
	 * value, so a single 0xFF byte yields -1.
	 */
	public BigInteger readBigInteger( int numBytes ) throws IOException
	{
		if ( numBytes <= 0 ) {
			return null;
		}
		byte[] buffer = new byte[ numBytes ];

		readFully( buffer, 0, numBytes );
		return new BigInteger( buffer );
	}

	/**
	 * Only size 2 is accepted; any other size throws IOException with the size as its message.
	 */
	public int readInt( int size ) throws IOException
	{
		if ( size != 2 ) {
			throw new IOException( Integer.toString( size ) );
		}
		return ByteCodec.readShort( in );
	}

	public long readLong( int size ) throws IOException
	{
		if ( size != 8 ) {
			throw new IOException( Integer.toString( size ) );
		}

		return ByteCodec.readLong( in );
	}

	public byte[] readBytes( int size ) throws IOException
	{
		byte[] buf = new byte[ size ];
		readFully( buf, 0, size );
		return buf;
	}

	/**
	 * Loops because one read may return fewer bytes than asked; a negative result before len bytes
	 * arrive throws EOFException.
	 */
	public final void readFully( byte[] b, int off, int len ) throws IOException
	{
		int p, n;

		if ( len < 0 ) {
			throw new IndexOutOfBoundsException();
		}
		p = 0;

		while ( p < len )
		{
			n = in.read( b, off + p, len - p );
			if ( n < 0 ) throw new EOFException();
			p += n;
		}
	}
}
