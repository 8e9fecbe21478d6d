package app.core;

/**
 * The counters a read from the header cache reports: the bits of the
 * fields held, the status of the record and the charset of the group.
 */
public class Counters {

	public int firstCount;
	public int secondCount;
	public int thirdCount;

	public Counters() {
		reset();
	}

	public void reset() {
		firstCount = 0;
		secondCount = 0;
		thirdCount = 0;
	}
}
