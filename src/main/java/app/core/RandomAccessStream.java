/*
 * Byte stream contract that can seek to a position, report its length, and read or write byte
 * ranges; being Closeable, it works in try-with-resources.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;

public interface RandomAccessStream extends Closeable {

    public abstract void seek(long position) throws IOException;

    public abstract long getLength() throws IOException;

    public int readByte() throws IOException;

    public void read(byte[] buffer, int pos, int len) throws IOException;

    public void write(byte[] buffer, int pos, int len) throws IOException;
}
