package app.core;

/**
 * Tells the search tab on the event dispatch thread that a search is done.
 */
class CompletionNotifier implements Runnable {

	final NzbSearchTask owner;

	CompletionNotifier(NzbSearchTask owner) {
		this.owner = owner;
	}

	public void run() {
		owner.owner.onSearchDone(owner);
	}
}
