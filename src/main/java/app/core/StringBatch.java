package app.core;

/**
 * A batch of GROUP commands for pipelining, one per newsgroup name; the
 * names are read back in the order of the replies.
 */
public class StringBatch extends AbstractRecord {

	private final String[] names = new String[128];

	private int count = 0;

	private int readPos = 0;

	public StringBatch() {
		super(1);
	}

	public int getSize() {
		return count;
	}

	public void apply(int index, ByteArray buf) {
		buf.clear();
		buf.append("GROUP ");
		buf.append(names[index]);
	}

	/** Copies the names; at most 128 are kept. */
	public void load(String[] names, int offset, int count) {
		assert count > 0;
		int n = Math.min(count, this.names.length);
		System.arraycopy(names, offset, this.names, 0, n);
		this.count = n;
		this.readPos = 0;
	}

	/** Returns the name of the next reply. */
	public String next() {
		assert readPos < count : readPos + " " + count;
		return names[readPos++];
	}
}
