package app.core;

/**
 * Writes characters to a sink. Characters with a collation key of 0 are
 * written at once; characters with another key are buffered and passed on,
 * sorted by key, before the next character with key 0 or on flush.
 */
public final class DeferredCharWriter {
	
	/**
	 * The buffered characters.
	 */
	private char[] chars;
	/**
	 * The collation keys of the buffered characters, indexed by their
	 * position in the <code>chars</code> array.
	 */
	private int[] orders;
	/**
	 * The number of used cells of the <code>orders</code> and
	 * <code>chars</code> arrays.
	 */
	private int size;
	/**
	 * The desired output destination.
	 */
	private final CharSink sink;
	
	/**
	 * Constructor.
	 * @param sink the desired output destination.
	 */
	public DeferredCharWriter(CharSink sink) {
		super();
		this.chars = new char[16];
		this.orders = new int[16];
		this.size = 0;
		this.sink = sink;
	}

	/**
	 * Adds a character to the internal buffers.
	 * @param c a character.
	 * @param collationKey the distance to the base equivalence class.
	 */
	public final void addChar(char c, int collationKey) {
		if (collationKey == 0) {
			if (size > 0)
				flushSorted();
			sink.write(c);
		} else {
			ensureCapacity(size + 1);
			// store
			chars[size] = c;
			orders[size] = collationKey;
			size++;
		}
	}

	/**
	 * Transmits the characters in the internal buffer to the sink.
	 * The sort algorithm guarantees that characters with equal keys
	 * are transmitted in the same sequence as they were added.
	 */
	private void flushSorted() {
		assert size > 0 : size;
		if (size == 1) {
			sink.write(chars[0]);
			size = 0;
			return;
		}
		// bubble-sort
		for (int i = size - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (orders[j] > orders[j + 1]) {
					// swap
					swapInts(orders, j, j + 1);
					swapChars(chars, j, j + 1);
				}
			}
		}
		sink.writeRuns(chars, orders, size);
		size = 0;
	}

	/**
	 * Terminates the current stream of characters and
	 * flushes internal buffers so as to tell the sink about the end of
	 * the current set of characters.
	 */
	public final void flush() {
		// get rid of stored items
		if (size > 0)
			flushSorted();
		// flush sink
		sink.flush();
	}

	/**
	 * Ensures that the internal buffers give room (at least) for the
	 * specified number of characters/keys.
	 * @param capacity the desired capacity.
	 */
	private void ensureCapacity(int capacity) {
		// need resize?
		if (chars.length < capacity) {
			// increase in exponential manner
			int newCapacity = chars.length << 1;
			if (newCapacity < capacity)
				newCapacity = capacity;
			// reallocate
			char[] newValues = new char[newCapacity];
			int[] newOrders = new int[newCapacity];
			// preserve old data
			if (size > 0) {
				System.arraycopy(chars, 0, newValues, 0, size);
				System.arraycopy(orders, 0, newOrders, 0, size);
			}
			// assign
			chars = newValues;
			orders = newOrders;
		}
	}
	
	/**
	 * Swaps two integer cells in an array.
	 * @param values the array to swap in.
	 * @param i the index of the first cell to swap.
	 * @param j the index of the second cell to swap.
	 */
	private static void swapInts(int[] values, int i, int j) {
		int c = values[i];
		values[i] = values[j];
		values[j] = c;
	}

	private static void swapChars(char[] values, int i, int j) {
		char v = values[i];
		values[i] = values[j];
		values[j] = v;
	}

}
