package app.core;

/**
 * Passes the total number of results of a search to the search tab on the event dispatch thread.
 */
class ProgressNotifier implements Runnable {

	final NzbSearchTask owner;
	private final int count;

	ProgressNotifier(NzbSearchTask owner, int count) {
		this.owner = owner;
		this.count = count;
	}

	public void run() {
		owner.owner.setTotalCount(count);
	}
}
