package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An append-only file of records. Each record is the content of an
 * {@link OffsetTable}, which starts with its own length; a record is
 * addressed by its position in the file.
 * <p>
 * The file starts with a header holding a magic number, the chunk size and the
 * length of the data written so far. A file without a valid header, or one
 * shorter than its header says, is emptied and counts as newly created.
 */
public class ChunkedFile {

	private static final byte[] MAGIC = { 'C', 'H', 'K', '1' };

	private static final int HEADER_LENGTH = 16;

	private final RandomAccessFile file;

	private final byte[] header = new byte[HEADER_LENGTH];

	/** The write buffer. */
	private final byte[] buffer;

	/** The number of bytes in the write buffer. */
	private int bufferLength = 0;

	/** The length of the data in the file, without the write buffer. */
	private long fileLength;

	private byte[] readBuffer;

	private boolean created = false;

	private boolean closed = false;

	public ChunkedFile(File path, int chunkSize, int bufferSize) throws IOException {
		this(path, chunkSize, bufferSize, "rw");
	}

	public ChunkedFile(File path, int chunkSize, int bufferSize, String mode)
		throws IOException {
		this.buffer = new byte[bufferSize];
		this.readBuffer = new byte[chunkSize];
		this.file = new RandomAccessFile(path, mode);
		long length = file.length();
		boolean valid = false;
		if (length >= HEADER_LENGTH) {
			file.seek(0);
			file.readFully(header);
			valid = ArrayUtils.regionEquals(header, 0, MAGIC, 0, MAGIC.length);
			fileLength = ByteCodec.readLong(header, 8);
			if (fileLength < HEADER_LENGTH || fileLength > length) {
				// cut short or damaged
				valid = false;
			}
		}
		if (!valid) {
			created = true;
			fileLength = HEADER_LENGTH;
			System.arraycopy(MAGIC, 0, header, 0, MAGIC.length);
			ByteCodec.writeInt(chunkSize, header, 4);
			file.setLength(0);
			writeHeader();
		}
		else if (length > fileLength) {
			// drop a tail that was never recorded in the header
			file.setLength(fileLength);
		}
	}

	/**
	 * Returns true if the file was created, or emptied because it was damaged,
	 * when it was opened.
	 */
	public boolean wasCreated() {
		return created;
	}

	/**
	 * Appends the table and returns its position.
	 */
	public synchronized long append(OffsetTable table) throws IOException {
		if (closed)
			throw new IOException("closed");
		final long position = fileLength + bufferLength;
		final int length = table.length();
		if (bufferLength + length > buffer.length) {
			flushBuffer();
		}
		if (length > buffer.length) {
			file.seek(fileLength);
			file.write(table.getBytes(), 0, length);
			fileLength += length;
			writeHeader();
		}
		else {
			System.arraycopy(table.getBytes(), 0, buffer, bufferLength, length);
			bufferLength += length;
		}
		return position;
	}

	/**
	 * Reads the table at the given position.
	 */
	public synchronized void read(long position, OffsetTable table) throws IOException {
		if (closed)
			throw new IOException("closed");
		flushBuffer();
		if (position < HEADER_LENGTH || position + 6 > fileLength)
			throw new ReadException(Long.toString(position));
		file.seek(position);
		final int length = file.readInt();
		if (length < 6 || position + length > fileLength)
			throw new ReadException(position + " " + length);
		if (readBuffer.length < length)
			readBuffer = new byte[length];
		file.seek(position);
		file.readFully(readBuffer, 0, length);
		table.load(readBuffer, 0, length);
	}

	/**
	 * Returns the length of the file, the buffered data included.
	 */
	public synchronized long getSize() throws IOException {
		return fileLength + bufferLength;
	}

	/**
	 * Writes the buffered data to the file.
	 */
	public synchronized void flush() {
		try {
			flushBuffer();
		}
		catch (IOException e) {
			// written again with the next flush
		}
	}

	/**
	 * Writes the buffered data and forces the file to the disk.
	 */
	public synchronized void sync() throws IOException {
		flushBuffer();
		file.getFD().sync();
	}

	/**
	 * Discards all records and closes the file.
	 */
	public synchronized void clear() {
		bufferLength = 0;
		fileLength = HEADER_LENGTH;
		try {
			file.setLength(0);
			writeHeader();
		}
		catch (IOException e) {
			// closed below
		}
		close();
	}

	public synchronized void close() {
		if (closed)
			return;
		try {
			flushBuffer();
		}
		catch (IOException e) {
			// the records written last are lost
		}
		try {
			file.close();
		}
		catch (IOException e) {
		}
		closed = true;
	}

	public static void delete(File path) {
		path.delete();
	}

	private void flushBuffer() throws IOException {
		if (bufferLength > 0) {
			file.seek(fileLength);
			file.write(buffer, 0, bufferLength);
			fileLength += bufferLength;
			bufferLength = 0;
			writeHeader();
		}
	}

	private void writeHeader() throws IOException {
		ByteCodec.writeLong(fileLength, header, 8);
		file.seek(0);
		file.write(header);
	}
}
