package app.core;

import java.util.Arrays;
import java.util.List;

/**
 * The choices of a header download: the ranges of articles selected, the
 * search in the headers (query, header and strength) and what to discard
 * from the lists.
 */
public class DownloadOptions {

	private final Segment[] ranges;

	private final String query;

	private final MailHeaderType header;

	private final int strength;

	private final boolean discardCompleted;

	private final boolean discardIncomplete;

	public DownloadOptions(Segment[] ranges, String query, MailHeaderType header,
			int strength, boolean discardCompleted, boolean discardIncomplete) {
		this.ranges = ranges;
		this.query = query;
		this.header = header;
		this.strength = strength;
		this.discardCompleted = discardCompleted;
		this.discardIncomplete = discardIncomplete;
	}

	/** Returns the selected ranges of articles. */
	public List getItems() {
		return Arrays.asList(ranges);
	}

	/** Returns the selected ranges as a map with the value 1. */
	public RangeMap getRanges() {
		RangeMap map = new RangeMap(16, -987654321);
		for (int i = 0; i < ranges.length; i++)
			map.put(ranges[i].getStart(), ranges[i].getEnd(), 1);
		return map;
	}

	/** Returns the text searched for in the headers; empty for none. */
	public String getAcmQuery() {
		return query;
	}

	/** Returns the header searched. */
	public MailHeaderType getAcmMode() {
		return header;
	}

	/** Returns the strength of the search. */
	public int getAcmOptions() {
		return strength;
	}

	/** Returns true if nothing is discarded from the lists. */
	public boolean isFilterReset() {
		return !discardCompleted && !discardIncomplete;
	}

	/** Returns true if incomplete files are discarded from the lists. */
	public boolean isFilterEnabled() {
		return discardIncomplete;
	}

	/** Returns true if complete files are discarded from the lists. */
	public boolean isFilterDisabled() {
		return discardCompleted;
	}
}
