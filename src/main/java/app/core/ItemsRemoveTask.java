package app.core;

/**
 * A task that passes completed items on to the scanner.
 */
class ItemsRemoveTask implements Runnable {
	
	final PieceTracker[] items;
	final GroupScanner owner;

	/**
	 * Constructor.
	 * @param owner the scanner to notify.
	 * @param items the affected items.
	 */
	ItemsRemoveTask(GroupScanner owner, PieceTracker[] items) {
		super();
		this.owner = owner;
		this.items = items;
	}
	
	public void run() {
		owner.completeItems(items);
	}
	
}
