package app.core;

/**
 * Background task of the newsgroup feeds; the application starts it in its
 * own thread on first use.
 */
public class FeedFetcher implements Runnable {
	protected final MainApplication app;

	public FeedFetcher(MainApplication app) {
		this.app = app;
	}

	/** Returns the name of the thread this task runs in. */
	public String getName() {
		return "FeedFetcher";
	}

	/**
	 * Returns at once, so the thread ends as soon as it starts.
	 */
	public void run() {
	}
}
