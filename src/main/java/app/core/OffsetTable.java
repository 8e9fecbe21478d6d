package app.core;

import java.io.IOException;

/**
 * Manages a simple key/value data store. The offset table does not automatically
 * grow but requires a call to #resize to set the table's entry count.
 * </p>
 * Entries may be of variable size and are accessed by an index between 0 and
 * the number of entries managed by this table. All management overhead is
 * preallocated. If a slot's content is replaced both slot contents must have
 * the same size. Slots can only be read or written in full; no partial
 * read/write support is provided.
 * </p>
 * The layout is as follows:
 * <ul>
 *    <li>at offset 0: u32 - end of data</li>
 *    <li>at offset 4: number of entries</li>
 *    <li>from offset 6, for every entry:
 *      <ul>
 *       <li>u32 - data offset</li>
 *       <li>u32 - length of data</li>
 *      </ul>
 *   </li>
 * </ul>
 */
public class OffsetTable extends ByteArray {

	private int count = 0;

	private int dataEnd = 0;

	public OffsetTable() {
		this(1024);
	}

	/**
	 * Preallocates a buffer of the given capacity.
	 */
	public OffsetTable(final int capacity) {
		super(capacity);
	}

	/**
	 * Sets the number of slots in this offset table. The internal index is
	 * preallocated and zeroed and the data end is placed right after it.
	 */
	public void resize(final int count) {
		this.count = count;
		int maxSize = 6 + count * 8;
		ensureCapacity(maxSize);
		ByteCodec.writeShort(count, data, 4);
		final byte[] buffer = data;
		for (int i = 6; i < maxSize; i++) {
			buffer[i] = 0;
		}
		setDataEnd(maxSize);
	}

	public int getCount() {
		return count;
	}

	protected void setDataEnd(final int dataEnd) {
		this.dataEnd = dataEnd;
		ByteCodec.writeInt(dataEnd, data, 0);
		size = dataEnd;
	}

	public int getDataEnd() {
		return dataEnd;
	}

	/**
	 * Stores the buffer's content in the slot with the given index. An empty
	 * slot gets its space at the end of the data; an occupied slot is
	 * overwritten and throws IndexOutOfBoundsException if the lengths differ.
	 */
	public void putEntry(final int index, final ByteArray buf) {
		putBytes(index, buf.getBytes(), 0, buf.length());
	}

	public void putBytes(final int index, final byte[] src, final int offset,
			final int length) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Invalid index: " + index);
		}
		int pos = readOffset(data, index);
		if (pos == 0) {
			pos = dataEnd;
			ensureCapacity(pos + length);
			writeOffset(data, index, pos);
			writeLength(data, index, length);
			setDataEnd(dataEnd + length);
		} else {
			int currentLength = readLength(data, index);
			if (currentLength != length) {
				throw new IndexOutOfBoundsException("Invalid length: " + length
						+ " != " + currentLength);
			}
		}
		if (length > 0) {
			System.arraycopy(src, offset, data, pos, length);
		}
	}

	/**
	 * Fills the specified buffer with the contents of the specified entry.
	 * Returns the length stored for the entry.
	 */
	public int getEntry(final int index, final ByteArray buf) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Invalid index: " + index);
		}
		buf.clear();
		int pos = readOffset(data, index);
		final int length = readLength(data, index);
		if (pos > 0 && length > 0 && (pos + length) <= dataEnd) {
			buf.append(data, pos, length);
		}
		return length;
	}

	@Override
	public void load(final byte[] data, final int offset, final int length) {
		super.load(data, offset, length);
		dataEnd = ByteCodec.readInt(this.data, 0);
		count = ByteCodec.readShort(this.data, 4);
	}

	@Override
	public void clear() {
		resize(0);
	}

	public void readFrom(final SegmentedFile file, final long pos, final int len)
			throws IOException {
		ensureCapacity(len);
		file.seek(pos);
		file.read(data, 0, len);
		reloadHeader();
	}

	private void reloadHeader() {
		dataEnd = ByteCodec.readInt(data, 0);
		assert dataEnd == dataEnd : dataEnd + " " + dataEnd;
		count = ByteCodec.readShort(data, 4);
		size = dataEnd;
	}

	private static int readOffset(final byte[] buf, final int index) {
		return ByteCodec.readInt(buf, 6 + index * 8);
	}

	private static void writeOffset(final byte[] buf, final int index, final int val) {
		ByteCodec.writeInt(val, buf, 6 + index * 8);
	}

	private static int readLength(final byte[] buf, final int index) {
		return ByteCodec.readInt(buf, 6 + index * 8 + 4);
	}

	private static void writeLength(final byte[] buf, final int index, final int val) {
		ByteCodec.writeInt(val, buf, 6 + index * 8 + 4);
	}

}
