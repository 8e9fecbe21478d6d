package app.core;

/**
 * A changeable article count, used as the key of cached labels and as the
 * argument of their format.
 */
class LabelKey {

	private int index;

	public LabelKey() {
		this(0);
	}

	public LabelKey(int index) {
		this.index = index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean equals(Object o) {
		return (o instanceof LabelKey) && ((LabelKey) o).index == index;
	}

	public int hashCode() {
		return index;
	}

	public String toString() {
		return Integer.toString(index);
	}
}
