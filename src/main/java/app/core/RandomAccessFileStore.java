/*
 * Wraps a java.io.RandomAccessFile in the RandomAccessStream interface, and each method forwards
 * to a single file call. Reads and writes go through the file's shared pointer, so callers seek
 * first to choose where the next read or write happens.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStore implements RandomAccessStream {

    private final RandomAccessFile file;

    public RandomAccessFileStore(File file, String mode) throws FileNotFoundException {
        this(new RandomAccessFile(file, mode));
    }

    public RandomAccessFileStore(RandomAccessFile file) {
        this.file = file;
    }

    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    public long getLength() throws IOException {
        return file.length();
    }

    public void setLength(long length) throws IOException {
        file.setLength(length);
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at end of file, as RandomAccessFile.read does.
     */
    public int readByte() throws IOException {
        return file.read();
    }

    /**
     * Uses readFully, so it fills exactly length bytes or throws EOFException if the file ends
     * first; it never returns a short read.
     */
    public void read(byte[] buffer, int offset, int length) throws IOException {
        file.readFully(buffer, offset, length);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }

    /**
     * Forces buffered data and metadata out to the storage device through the file descriptor, not
     * just to the operating system.
     */
    public void sync() throws IOException {
        file.getFD().sync();
    }

    public void close() throws IOException {
        file.close();
    }
}
