/*
 * Node of a doubly linked list of slots owned by a DiskCache, each with an index, a RecordBlock
 * task and a thread; the constructor links the new slot after prev.
 */
package app.core;

class ThreadSlot {
 public int slotIndex;
 public RecordBlock task;
 public Thread thread;

 private ThreadSlot prev, next;

 final DiskCache owner;

	public ThreadSlot(DiskCache owner, ThreadSlot prev) {
  this.owner = owner;
		slotIndex = -1;
		task = null;
		thread = null;
		this.prev = this.next = null;
		
		this.prev = prev;
		if (prev != null) prev.next = this;
	}

	/**
	 * A slot counts as free when it has no task, and also whenever it has no successor.
	 */
	public boolean isFree() { return (task == null || (next == null)); }
	public ThreadSlot getNext() { return (next); }
	public ThreadSlot getPrev() { return (prev); }

	/** Unlinks this slot and places it directly before the given slot. */
	public void insertAfter(ThreadSlot successor) {
		if (prev != null) prev.next = next;
		if (next != null) next.prev = prev;

		prev = null;

		next = successor;
		successor.prev = this;
	}

	public void unlinkNext() {
		next = null;
	}
}
