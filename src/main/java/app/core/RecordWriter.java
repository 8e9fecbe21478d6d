package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Keeps the records of the entries found in the headers in a file: the key
 * of each entry (its message id or digest), the raw subject and sender where
 * they must be decoded again, and the rows of article numbers of its parts,
 * one row per server and group.
 * <p>
 * The file lives as long as the application runs; entries are mapped to the
 * positions of their records in memory.
 */
public class RecordWriter {

	private final AppContext context;

	private final File file;

	private final ChunkedFile store;

	/** Maps an entry to its positions: key record, last row record. */
	private final IdentityHashMap positions = new IdentityHashMap(1024);

	/**
	 * Shared buffers, reused by every read and append; all methods using them are synchronized on
	 * this writer.
	 */
	private final OffsetTable table = new OffsetTable(256);

	private final ByteArray scratch = new ByteArray(64);

	private final byte[] numberBytes = new byte[8];

	private final ArticlePartFormatter formatter;

	private final TextBuffer text = new TextBuffer(128);

	public RecordWriter(AppContext context, File file, ArticlePartFormatter formatter)
		throws IOException {
		this.context = context;
		this.file = file;
		this.formatter = formatter;
		this.store = new ChunkedFile(file, 4096, 64 * 1024);
	}

	/**
	 * Stores the key of the entry with its raw subject, sender and part count.
	 */
	public synchronized void writeRecord(ArticleStatus item, ByteArray key,
		ByteArray subject, ByteArray sender, int count) throws IOException {
		// Four columns: key, subject, sender and the part count as 4 bytes. updateRecord tells
		// these records from key-only ones by the count of 4.
		table.resize(4);
		table.putEntry(0, key);
		table.putEntry(1, subject);
		table.putEntry(2, sender);
		ByteCodec.writeInt(count, numberBytes, 0);
		table.putBytes(3, numberBytes, 0, 4);
		// Replaces the key record position; an earlier key record is no longer referenced.
		positionsOf(item)[0] = store.append(table);
	}

	/**
	 * Stores the key of the entry.
	 */
	public synchronized void writeData(ArticleStatus item, ByteArray key) throws IOException {
		// One column only, so updateRecord leaves the name and sender rating of this entry alone.
		table.resize(1);
		table.putEntry(0, key);
		positionsOf(item)[0] = store.append(table);
	}

	/**
	 * Copies the key of the entry to the buffer; the buffer stays empty when the
	 * entry has no record.
	 */
	public synchronized ByteArray serializeKey(ArticleStatus item, ByteArray buffer)
		throws IOException {
		buffer.clear();
		long[] pos = (long[]) positions.get(item);
		// -1 marks an entry without a key record; positionsOf creates both slots at -1.
		if (pos != null && pos[0] != -1L) {
			store.read(pos[0], table);
			table.getEntry(0, buffer);
		}
		return buffer;
	}

	/**
	 * Adds a row of article numbers to the entry. The row holds the number of
	 * columns at 0, the group at 2, the server at 3, then the numbers and sizes
	 * of the parts from 9 on. Returns true if the rows of the entry hold all its parts.
	 * The size of the entry becomes the sum of the bytes of its parts, the
	 * largest of each part's in the rows.
	 */
	public synchronized boolean contains(ArticleStatus item, int[] row) throws IOException {
		long[] pos = positionsOf(item);
		// Copies the 9 header ints plus two ints per part, even if the array is longer: row[0] = 3
		// gives 15 ints, 60 bytes.
		int length = Math.min(row.length, 9 + 2 * row[0]);
		scratch.setLength(length * 4);
		for (int i = 0; i < length; i++) {
			ByteCodec.writeInt(row[i], scratch.getBytes(), i * 4);
		}
		// The new row links back to the previous last row, so the rows form a chain from newest to
		// oldest that ends at -1.
		table.resize(2);
		ByteCodec.writeLong(pos[1], numberBytes, 0);
		table.putBytes(0, numberBytes, 0, 8);
		table.putEntry(1, scratch);
		pos[1] = store.append(table);
		// the entry is complete once each part has its number in one of the rows
		boolean[] found = new boolean[row[0]];
		int hits = 0;
		int[] bytes = new int[row[0]];
		// Walks every row from the newest; part i counts as found when any row holds a nonzero
		// number at int 9 + i. The part count comes from the new row.
		for (long p = pos[1]; p != -1L; ) {
			store.read(p, table);
			table.getEntry(0, scratch);
			p = ByteCodec.readLong(scratch.getBytes(), 0);
			table.getEntry(1, scratch);
			// The length bound skips parts that a shorter row does not hold.
			for (int i = 0; i < found.length && (9 + i) * 4 < scratch.length(); i++) {
				if (!found[i] && ByteCodec.readInt(scratch.getBytes(), (9 + i) * 4) != 0) {
					found[i] = true;
					hits++;
				}
			}
			// Each row's own column count locates its sizes, as rows may differ: with 3 columns
			// the sizes start at int 12.
			int columns = ByteCodec.readInt(scratch.getBytes(), 0);
			for (int i = 0; i < bytes.length && (9 + columns + i) * 4 < scratch.length(); i++)
				bytes[i] = Math.max(bytes[i], ByteCodec.readInt(scratch.getBytes(), (9 + columns + i) * 4));
		}
		// Summed as long so that many large parts cannot overflow int; part sizes 100 and 120 in
		// two rows count as 120.
		long size = 0L;
		for (int i = 0; i < bytes.length; i++)
			size += bytes[i];
		item.setSize(size);
		// With zero parts this is true, since zero hits equal zero parts.
		return hits == found.length;
	}

	/**
	 * Reads the rows of the entry in the order they were added; returns null
	 * when the entry has none.
	 */
	public synchronized RecordTable readRecord(ArticleStatus item, RecordTable target)
		throws IOException {
		long[] pos = (long[]) positions.get(item);
		// Slot 1 at -1 means the entry has no rows.
		if (pos == null || pos[1] == -1L)
			return null;
		ArrayList rows = new ArrayList(4);
		for (long p = pos[1]; p != -1L; ) {
			store.read(p, table);
			table.getEntry(0, scratch);
			p = ByteCodec.readLong(scratch.getBytes(), 0);
			table.getEntry(1, scratch);
			// The row keeps every stored int, as cut to length by contains.
			int[] row = new int[scratch.length() / 4];
			for (int i = 0; i < row.length; i++) {
				row[i] = ByteCodec.readInt(scratch.getBytes(), i * 4);
			}
			rows.add(row);
		}
		RecordTable result = (target != null) ? target : new RecordTable();
		result.clear();
		// The chain runs newest to oldest, so rows are added in reverse to give the order they
		// were added in.
		for (int i = rows.size() - 1; i >= 0; i--) {
			result.addRow((int[]) rows.get(i));
		}
		return result;
	}

	/**
	 * Moves the entry to another encoding: its name becomes its raw subject
	 * decoded with the new encoding, and the rating of its sender is kept (or,
	 * the first time, found) under the sender name decoded with the new
	 * encoding. The key of the entry is copied to the journal buffer, if one is
	 * given.
	 */
	public synchronized void updateRecord(ArticleStatus item, Article oldEncoding,
		Article newEncoding, ByteArray journal) throws IOException {
		long[] pos = (long[]) positions.get(item);
		// The journal is cleared before the early return, so an entry without a key record leaves
		// it empty.
		if (journal != null)
			journal.clear();
		if (pos == null || pos[0] == -1L)
			return;
		store.read(pos[0], table);
		if (journal != null)
			table.getEntry(0, journal);
		// Only records written by writeRecord have four columns; key-only records keep their name
		// and rating.
		if (table.getCount() == 4) {
			table.getEntry(2, scratch);
			ResultCache ratings = context.getEntryCache().getKeyCodec();
			// An empty sender changes nothing. Without a category the rating is found under the
			// new encoding; otherwise the existing one is rekeyed from the old to the new
			// encoding.
			if (scratch.length() > 0 && item.getCategory() == null)
				item.setCategory(ratings.getForRequest(scratch, newEncoding));
			else if (scratch.length() > 0)
				ratings.rekey(scratch, oldEncoding, newEncoding);
			if (item.isSearching()) {
				// named as EntryCache names the entries of decoded subjects
				table.getEntry(3, scratch);
				// New entries use a count of 0 instead of the stored part count.
				int count = item.isNew() ? 0 : ByteCodec.readInt(scratch.getBytes(), 0);
				table.getEntry(1, scratch);
				String charset = newEncoding.getCharsetName();
				// Deleted entries get the formatter's name with the count; others get the subject
				// decoded with the new charset.
				item.setName(item.isDeleted() ? formatter.format(scratch, charset, count)
						: scratch.toChars(text, charset).toString());
			}
		}
	}

	/**
	 * Copies the records of the entries to another writer.
	 */
	public synchronized void transferTo(RecordWriter output, ArticleStatus[] items)
		throws IOException {
		OffsetTable copy = new OffsetTable(256);
		for (int i = 0; i < items.length; i++) {
			long[] pos = (long[]) positions.get(items[i]);
			if (pos == null)
				continue;
			// Creates the entry's slots in the output even when there is nothing to copy.
			long[] target = output.positionsOf(items[i]);
			if (pos[0] != -1L) {
				store.read(pos[0], copy);
				target[0] = output.store.append(copy);
			}
			// Key records are copied as they are; rows are replayed through contains, which also
			// sets the size of the entry again.
			RecordTable rows = readRecord(items[i], null);
			if (rows != null) {
				for (int j = 0; j < rows.rowCount(); j++) {
					// Rows come back oldest first, so the output chain keeps the same order.
					output.contains(items[i], rows.getRow(j));
				}
			}
		}
	}

	public synchronized void close() {
		store.close();
	}

	/**
	 * Deletes the file; the writer must be closed.
	 */
	public synchronized void dispose() {
		positions.clear();
		file.delete();
	}

	/**
	 * Entries are matched by identity, so an equal but distinct ArticleStatus gets its own slots.
	 */
	private long[] positionsOf(ArticleStatus item) {
		long[] pos = (long[]) positions.get(item);
		if (pos == null) {
			// Slot 0 is the key record, slot 1 the newest row; -1 means none.
			pos = new long[] { -1L, -1L };
			positions.put(item, pos);
		}
		return pos;
	}
}
