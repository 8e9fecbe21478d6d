package app.core;

/**
 * Filter of table rows: tests the values of the searched columns of a row.
 */
public interface EntryFilter {

	/** Returns true if the filter lets every row through. */
	boolean isEmpty();

	/** Returns true if the given values of one row match. */
	boolean matchesAny(Object[] values);
}
