package app.core;

/**
 * The files of several parts that ArticleProcessor is still collecting,
 * kept in the order of their keys, each with its array of part slots
 * (see ArticleProcessor.buildEntry).
 */
public class IndexedList {

	private ArticleStatus[] statuses;

	private int[][] extras;

	private int count = 0;

	public IndexedList(int capacity) {
		statuses = new ArticleStatus[capacity];
		extras = new int[capacity][];
	}

	public int size() {
		return count;
	}

	public ArticleStatus getStatus(int index) {
		return statuses[index];
	}

	public int[] getExtras(int index) {
		return extras[index];
	}

	/**
	 * Returns the index of the file of the article with the given key, or
	 * -(position + 1) with the position to insert it at.
	 */
	public int findMatch(ArticleHeader article, Target target, int key, int[] slots) {
		int low = 0, high = count;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (statuses[mid].key < key)
				low = mid + 1;
			else
				high = mid;
		}
		for (int i = low; i < count && statuses[i].key == key; i++) {
			int[] entry = extras[i];
			if (entry[0] == target.groupCount && entry[4] == slots[0]
					&& entry[5] == slots[1] && entry[6] == slots[2]
					&& entry[7] == slots[3] && entry[8] == slots[4])
				return i;
		}
		return -(low + 1);
	}

	public void insert(int index, ArticleStatus status, int[] entry) {
		if (count == statuses.length) {
			int size = count * 2 + 1;
			ArticleStatus[] s = new ArticleStatus[size];
			int[][] e = new int[size][];
			System.arraycopy(statuses, 0, s, 0, count);
			System.arraycopy(extras, 0, e, 0, count);
			statuses = s;
			extras = e;
		}
		System.arraycopy(statuses, index, statuses, index + 1, count - index);
		System.arraycopy(extras, index, extras, index + 1, count - index);
		statuses[index] = status;
		extras[index] = entry;
		count++;
	}

	public void removeAt(int index) {
		count--;
		System.arraycopy(statuses, index + 1, statuses, index, count - index);
		System.arraycopy(extras, index + 1, extras, index, count - index);
		statuses[count] = null;
		extras[count] = null;
	}

	public void clearAll() {
		for (int i = 0; i < count; i++) {
			statuses[i] = null;
			extras[i] = null;
		}
		count = 0;
	}
}
