package app.core;

/**
 * The search service behind a search bar.
 */
public interface Hub {

	/** Returns the text describing the results of the last search. */
	String getStatusText();

	/** Searches for the given text and tells the callback when done. */
	void setValue(String value, ResultCallback callback);

	/** Clears the results. */
	void start();

	/** Shows the search options. */
	void stop();
}
