package app.core;

/**
 * A task that passes updated items on to the scanner.
 */
class ItemsUpdateTask implements Runnable {

	final PieceTracker[] items;
	final GroupScanner owner;

	/**
	 * Constructor.
	 * @param owner the scanner to notify.
	 * @param items the items on which the update has taken place.
	 */
	ItemsUpdateTask(GroupScanner owner, PieceTracker[] items) {
		super();
		this.owner = owner;
		this.items = items;
	}

	public void run() {
		owner.notifyGroups(items);
	}

}
