package app.core;

/**
 * Counts days since 1 January 1970, the unit of the article dates kept
 * for the ranges of a group.
 */
public final class DayCounter {

	private DayCounter() {
	}

	/** Returns the number of the current day. */
	public static int today() {
		return (int) (System.currentTimeMillis() / (24L * 60 * 60 * 1000));
	}
}
