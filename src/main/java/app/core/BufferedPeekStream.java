/*
 * Wraps an input stream with a byte buffer that supports mark and reset. Reads are served from buf
 * between pos and limit, and fill refills it from the wrapped stream, keeping the bytes from
 * markPos onward while a mark holds. After close, every method that calls ensureOpen throws
 * IOException.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedPeekStream extends FilterInputStream{
     protected byte buf[];
     /**
      * Index of the next byte to return; limit ends the valid bytes, and markPos is -1 when no
      * mark is held.
      */
     protected int pos;
     protected int markPos = -1;
     protected int markLimit;
     protected int limit;
     private static int defaultBufferSize = 2048;
   
     public BufferedPeekStream(InputStream in, int size) {
       super(in);
       if (size <= 0) {
           throw new IllegalArgumentException("Buffer size <= 0");
       }
       buf = new byte[size];
    }

    private void ensureOpen() throws IOException {
       if (in == null)
           throw new IOException("Stream closed");
    }

    // Refills the buffer, keeping, dropping or growing the marked region as needed.
    private void fill() throws IOException {
       byte[] buffer = buf;
       if (markPos < 0)
           pos = 0;           
       else if (pos >= buffer.length) { 
           // With the buffer full, slide the marked bytes to the front: markPos 1500 and pos 2048
           // copies 548 bytes, leaving pos 548 and markPos 0.
           if (markPos > 0) { 
               int sz = pos - markPos;
               System.arraycopy(buffer, markPos, buffer, 0, sz);
               pos = sz;
               markPos = 0;
           } else if (buffer.length >= markLimit) {
               markPos = -1;
               pos = 0;
           } else {
               // Grow by doubling, capped at markLimit: pos 2048 with markLimit 3000 gives a
               // 3000-byte buffer.
               int nsz = pos * 2;
               if (nsz > markLimit)
                   nsz = markLimit;
               byte nbuf[] = new byte[nsz];
               System.arraycopy(buffer, 0, nbuf, 0, pos);
               buf = nbuf;
            }
        }
        // Set limit before reading so that an end-of-stream or zero-byte read leaves no stale
        // bytes counted as valid.
        limit = pos;
        int n = in.read(buf, pos, buf.length - pos);
        if (n > 0)
            limit = n + pos;
    }

    public int read() throws IOException {
        ensureOpen();
        if (pos >= limit) {
            fill();
            if (pos >= limit)
                return -1;
        }
        return buf[pos++] & 0xff;
    }

    private int readFromBuffer(byte[] b, int off, int len) throws IOException {
        int avail = limit - pos;
        if (avail <= 0) {
           // Nothing is buffered, no mark needs keeping, and the request is at least a buffer's
           // size, so read straight into the caller's array.
           if (len >= buf.length && markPos < 0){
               return in.read(b, off, len);
           }
            fill();
            avail = limit - pos;
            if (avail <= 0) return -1;
        }
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buf, pos, b, off, cnt);
        pos += cnt;
        return cnt;
    }

    public int read(byte b[], int off, int len) throws IOException {
       ensureOpen();
       // A negative off or len, an overflowing off plus len, or a range past the array end makes
       // the OR negative.
       if ((off | len | (off + len) | (b.length - (off + len))) < 0)
           throw new IndexOutOfBoundsException();
       else if (len == 0)
           return 0;

       int n = 0;
       for (;;) {
           int nread = readFromBuffer(b, off + n, len - n);
           if (nread <= 0)
               return (n == 0) ? nread : n;
           n += nread;
           if (n >= len)
               return n;
           // Stop once the wrapped stream reports nothing ready, so one call returns what it
           // already has instead of reading again.
           if (in.available() <= 0)
               return n;
      }
    }
    public long skip(long n) throws IOException {
       ensureOpen();
       if (n <= 0) return 0;

       long avail = limit - pos;
       if (avail <= 0) {
           if (markPos < 0)
               return in.skip(n);
           fill();
           avail = limit - pos;
           if (avail <= 0)
               return 0;
      }
      long skipped = (avail < n) ? avail : n;
      pos += skipped;
      return skipped;
    }

    public int available() throws IOException {
      ensureOpen();
      return (limit - pos) + in.available();
    }

    public void mark(int readlimit) {
       markLimit = readlimit;
       markPos = pos;
    }

    public void reset() throws IOException {
       ensureOpen();
       if (markPos < 0)
           throw new IOException("Resetting to invalid mark");
       pos = markPos;
    }

    public boolean markSupported() {
       return true;
    }
    public void close() throws IOException {
        if (in == null)
            return;
        in.close();
        in = null;
        buf = null;
    }
}
