package app.core;

import java.io.IOException;

/**
 * <p>
 * A fixed-size table of 12-byte records kept in a byte array and accessed
 * through <code>{@link ByteRecord}</code> instances.
 * </p>
 */
public class RecordBlock {

	// --- Internal Constants ---
	/*
	 * Eight 0xFF bytes copied into every record on reset.
	 */
	private static final byte[] fillPattern = new byte[8];

	static {
		ByteCodec.writeLong(0xFFFFFFFFFFFFFFFFL, fillPattern, 0);
	}

	// --- Internal Variables ---
	/*
	 * A 12-byte header followed by 256 records of 12 bytes each.
	 */
	private final byte[] data = new byte[3084];

	// true if the table holds unsaved changes
	boolean dirty = false;

	// --- Query ---
	public boolean isDirty() {
		return dirty;
	}

	// --- Commands ---
	/**
	 * <p>
	 * Returns the count stored at offset 7 of the header.
	 * </p>
	 * 
	 * @return the stored count.
	 */
	public int getCount() {
		// reset stores 0xFFFFFF here; save replaces it with the count passed in.
		return ByteCodec.readInt24(data, 7);
	}

	/**
	 * <p>
	 * Returns the value stored at offset 4 of the header.
	 * </p>
	 * 
	 * @return the value passed to the last reset.
	 */
	public int getHeaderCount() {
		return ByteCodec.readInt24(data, 4);
	}

	/**
	 * <p>
	 * Initializes the header and fills every record with its default
	 * contents.
	 * </p>
	 * 
	 * @param begin
	 *            a value of at most 24 bits to store in the header.
	 */
	public void reset(int begin) {
		// The value must fit in 24 bits, as the header keeps it in three bytes at offset 4.
		assert ((begin & 0xFF000000) == 0) : begin;

		byte[] data = this.data;

		ByteCodec.writeInt24(begin, data, 4);
		ByteCodec.writeInt24(0xFFFFFF, data, 7);
		data[10] = 1;
		data[11] = 0;
		int length = data.length;
		// Each pass covers one 12-byte record: four n++ steps plus the step of 8 past the pattern.
		// The last record starts at 3072 and ends at 3084.
		for (int n = 12; n < length; n += fillPattern.length) {
			// four zero bytes followed by the fill pattern
			data[n++] = 0;
			data[n++] = 0;
			data[n++] = 0;
			data[n++] = 0;

			System.arraycopy(fillPattern, 0, data, n, fillPattern.length);
		}

		// clear the dirty flag
		dirty = false;
	}

	/**
	 * <p>
	 * Stores the count and writes the table to the file.
	 * </p>
	 * 
	 * @param out
	 *            the file we store the table to.
	 * @param count
	 *            the count to store in the header.
	 * 
	 * @throws IOException
	 *             if the write fails.
	 */
	public void save(SegmentedFile out, int count) throws IOException {
		// The count passed in overwrites the header before the whole 3084-byte block is written.
		ByteCodec.writeInt24(count, data, 7);

		// write the table to the output file
		out.write(data, 0, data.length);
		// Reached only if the write did not throw, so a failed save leaves the table dirty.
		dirty = false;
	}

	/**
	 * <p>
	 * Loads the table contents from the file.
	 * </p>
	 * 
	 * @param in
	 *            the saved table.
	 * 
	 * @throws IOException
	 *             if there is any problem with the file read.
	 */
	public void load(SegmentedFile in) throws IOException {
		// Reads header and records together; dirty is cleared only if the read does not throw.
		in.read(data, 0, data.length);
		// clear the dirty flag
		dirty = false;
	}

	/**
	 * <p>
	 * Points <code>target</code> at record <code>n</code> of this table.
	 * </p>
	 * 
	 * @param n
	 *            the record index.
	 * @param target
	 *            the record view to fill.
	 * 
	 * @return <code>target</code>.
	 */
	public ByteRecord cursorAt(int n, ByteRecord target) {
		// The view shares this block's array, so writes through it change the table itself.
		target.data = this.data;
		target.offset = offsetOf(n);
		target.owner = this;

		// Only the start is checked: n = 255 gives offset 3072, n = 256 gives 3084 and trips the
		// assert.
		assert (target.offset < target.data.length);

		return target;
	}

	/**
	 * Record 0 starts at 12, record 255 at 3072.
	 */
	private static int offsetOf(int n) {
		// records start after the 12-byte header
		return 12 + (12 * n);
	}

}
