package app.core;

import java.io.IOException;

/**
 * Records a range of articles an ArticleFetcher has read, with the day it
 * was read, in the ranges of the group, and stores the ranges for the next
 * start; runs on the event dispatch thread.
 */
class ChunkWriter implements Runnable {

	final ArticleFetcher owner;

	private final long start;

	private final long end;

	private final int day;

	ChunkWriter(ArticleFetcher owner, long start, long end, int day) {
		this.owner = owner;
		this.start = start;
		this.end = end;
		this.day = day;
	}

	public void run() {
		// The sample is added before the ranges are stored, so the stored copy includes it. A
		// failed store is retried with the next range.
		owner.progressListener.addSample(start, end, day);
		try {
			owner.context.getStorageManager().enqueue(owner.progressListener);
		}
		catch (IOException e) {
			// written again with the next range
		}
	}
}
