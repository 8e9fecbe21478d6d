package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads lines of bytes from a stream (a socket or a file) through a buffer.
 * Listeners are told of every chunk of bytes read. A throttled reader reads
 * no more than the allowance it is given, and waits for a new allowance when
 * it is used up.
 */
public class BufferedLineReader implements Closeable
{
	private InputStream in;
	/**
	 * 8192 bytes is also the most a single read asks for.
	 */
	private final byte[] buffer = new byte[8192];
	private int pos = 0;
	private int end = 0;

	private ByteCountConsumer[] listeners = new ByteCountConsumer[0];

	// Rate limiting: on/off, whether reads wait, and the bytes left to read.
	private boolean throttled = false;
	private boolean blocking = true;
	private int allowance = 0;

	public void setInput( InputStream in ) {
		this.in = in;
		// Bytes still buffered from the previous stream are dropped.
		pos = 0;
		end = 0;
	}

	/**
	 * Reads the next line into the segment, without its line break (LF or CR LF).
	 * @return number of bytes read, line break included, or -1 at the end of input.
	 */
	public int readInto( ByteSegment line ) {
		line.clear();
		return append( line );
	}

	/**
	 * Reads the next header line into the segment, with its continuation lines
	 * (lines that begin with a space or a tab) joined to it without their line
	 * breaks. A blank line or the "." that ends a response is read alone.
	 * @return number of bytes read, line breaks included, or -1 at the end of input.
	 */
	public int readLine( ByteSegment line ) {
		int count = readInto( line );
		// Peeks at the next byte, filling the buffer if needed. For example, "Subject: a\r\n
		// b\r\n" gives "Subject: a b" and returns 16.
		while( count > 0 && !line.isBlank() && !line.isDot() && (pos < end || fill())
				&& (buffer[pos] == ' ' || buffer[pos] == '\t') )
			count += append( line );
		return count;
	}

	private int append( ByteSegment line ) {
		int count = 0;
		while( true ) {
			// -1 only when nothing was read. A last line without a line break is returned with its
			// count.
			if( pos >= end && !fill() ) {
				if( count == 0 )
					return -1;
				break;
			}
			int i = pos;
			final byte[] buf = buffer;
			while( i < end && buf[i] != '\n' )
				++i;
			line.append( buf, pos, i - pos );
			if( i < end ) {
				count += i + 1 - pos;
				pos = i + 1;
				// Only a CR right before the LF is dropped. This also works when CR and LF arrive
				// in different fills.
				if( line.size > 0 && line.bytes[line.size-1] == '\r' )
					--line.size;
				break;
			}
			count += end - pos;
			pos = end;
		}
		return count;
	}

	private boolean fill() {
		try {
			int max = buffer.length;
			synchronized( this ) {
				// Waits until a setter calls notifyAll. A read is capped at the allowance: with
				// 3000 left, at most 3000 bytes.
				while( throttled && blocking && allowance <= 0 )
					wait();
				if( throttled && blocking && allowance < max )
					max = allowance;
			}
			// The read runs outside the lock, so the setters are not held up during I/O.
			int n = in.read( buffer, 0, max );
			if( n < 0 )
				return false;
			pos = 0;
			end = n;
			synchronized( this ) {
				// The allowance drops even when not throttled or not blocking, and may go below
				// zero.
				allowance -= n;
			}
			// add and remove replace the array rather than change it, so this loop sees a fixed
			// list.
			final ByteCountConsumer[] list = listeners;
			for( int i = 0; i < list.length; ++i )
				list[i].onBytes( n );
			return true;
		} catch( InterruptedException e ) {
			// An interrupt during the wait becomes an InterruptedIOException. Callers get it
			// unchecked.
			throw rethrow( new InterruptedIOException() );
		} catch( IOException e ) {
			throw rethrow( e );
		}
	}

	/**
	 * Turns rate limiting on or off.
	 */
	public synchronized void setThrottled( boolean throttled ) {
		this.throttled = throttled;
		notifyAll();
	}
	/**
	 * Sets the number of bytes a throttled reader may read until the next call.
	 */
	public synchronized void setAllowance( int allowance ) {
		this.allowance = allowance;
		notifyAll();
	}
	/**
	 * @param blocking  false to let reads go on without waiting for an allowance.
	 */
	public synchronized void setBlocking( boolean blocking ) {
		this.blocking = blocking;
		notifyAll();
	}

	public synchronized void addListener( ByteCountConsumer l ) {
		// Null listeners are ignored.
		if( l == null )
			return;
		ByteCountConsumer[] list = new ByteCountConsumer[listeners.length + 1];
		System.arraycopy( listeners, 0, list, 0, listeners.length );
		list[listeners.length] = l;
		listeners = list;
	}
	public synchronized void removeListener( ByteCountConsumer l ) {
		// Only the first matching listener is removed. An absent one changes nothing.
		for( int i = 0; i < listeners.length; ++i ) {
			if( listeners[i] == l ) {
				ByteCountConsumer[] list = new ByteCountConsumer[listeners.length - 1];
				System.arraycopy( listeners, 0, list, 0, i );
				System.arraycopy( listeners, i + 1, list, i, list.length - i );
				listeners = list;
				return;
			}
		}
	}

	public void close() throws IOException {
		if( in != null ) {
			in.close();
			in = null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T {
		throw (T)t;
	}
}
