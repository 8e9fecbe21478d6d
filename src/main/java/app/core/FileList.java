package app.core;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * A list of elements of one type, whose array has that type.
 */
public class FileList {
	private final Class type;
	private final ArrayList items = new ArrayList(4);

	public FileList(Class type) {
		this.type = type;
	}

	public synchronized void add(Object item) {
		items.add(item);
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized void clear() {
		items.clear();
	}

	/**
	 * Returns the elements in an array of the element type.
	 */
	public synchronized Object[] toArray() {
		return items.toArray((Object[]) Array.newInstance(type, items.size()));
	}
}
