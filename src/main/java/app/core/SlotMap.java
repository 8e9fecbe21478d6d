package app.core;

/**
 * A map from int keys to int values with open addressing. Keys that are not
 * in the map give the value set by {@link #fill(int)}.
 */
public class SlotMap {

	private int[] keys;

	private int[] values;

	private boolean[] used;

	private int count = 0;

	private int missing = 0;

	public SlotMap(int capacity) {
		int size = 16;
		while (size < capacity * 2) {
			size <<= 1;
		}
		keys = new int[size];
		values = new int[size];
		used = new boolean[size];
	}

	/**
	 * Sets the value returned for keys that are not in the map.
	 */
	public void fill(int value) {
		missing = value;
	}

	public int get(int key) {
		int i = indexOf(key);
		return used[i] ? values[i] : missing;
	}

	public void put(int key, int value) {
		int i = indexOf(key);
		if (!used[i]) {
			if ((count + 1) * 4 > keys.length * 3) {
				grow();
				i = indexOf(key);
			}
			used[i] = true;
			keys[i] = key;
			count++;
		}
		values[i] = value;
	}

	public int size() {
		return count;
	}

	/**
	 * Returns the keys of the map in no particular order.
	 */
	public int[] keys() {
		int[] result = new int[count];
		int n = 0;
		for (int i = 0; i < keys.length; i++) {
			if (used[i]) {
				result[n++] = keys[i];
			}
		}
		return result;
	}

	public void clear() {
		for (int i = 0; i < used.length; i++) {
			used[i] = false;
		}
		count = 0;
	}

	private int indexOf(int key) {
		int mask = keys.length - 1;
		int i = (key * 0x9E3779B9) >>> 7 & mask;
		while (used[i] && keys[i] != key) {
			i = (i + 1) & mask;
		}
		return i;
	}

	private void grow() {
		int[] oldKeys = keys, oldValues = values;
		boolean[] oldUsed = used;
		keys = new int[oldKeys.length * 2];
		values = new int[oldKeys.length * 2];
		used = new boolean[oldKeys.length * 2];
		count = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldUsed[i]) {
				put(oldKeys[i], oldValues[i]);
			}
		}
	}
}
