package app.core;

/**
 * Adds one search result to the search tab on the event dispatch thread.
 */
class PartNotifier implements Runnable {

	final NzbSearchTask owner;
	private final ArticleOverview part;

	PartNotifier(NzbSearchTask owner, ArticleOverview part) {
		this.owner = owner;
		this.part = part;
	}

	/**
	 * Adds the part first, then passes its result number to updateRange.
	 */
	public void run() {
		owner.owner.addItem(part);
		owner.owner.updateRange(part.getResultNumber());
	}
}
