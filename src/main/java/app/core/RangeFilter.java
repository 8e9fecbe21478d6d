package app.core;

/**
 * Selects the ranges of a RangeMap by their value.
 */
public interface RangeFilter {

	/** Returns true if ranges with this value are wanted. */
	public boolean accept(int value);
}
