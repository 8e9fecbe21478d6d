package app.core;

/**
 * What is remembered of a downloaded file: its name, the index of the last
 * part written, the length written so far, its priority and its size.
 */
public class ItemInfo {

	private String name;

	private int index;

	private long offset;

	private int priority;

	private long size;

	/** True when the name was set since the info was last stored. */
	private boolean dirty;

	public ItemInfo() {
		reset();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.dirty = true;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
	}

	/**
	 * Forgets the file: no name, no part written.
	 */
	public void reset() {
		name = null;
		index = -1;
		offset = 0L;
		priority = 0;
		size = 0L;
		dirty = false;
	}
}
