/*
 * Walks the article ranges of a group through the header cache, one record per article number.
 * Records with an overview go to the ArticleProcessor, records marked missing only count as done,
 * and all others are gathered in matchSet for the MatchSink. Done counts reach the event dispatch
 * thread as DeferredRefresh runnables at most once a second, and gathered numbers go to the
 * MatchSink at most every two seconds. Both are flushed once more after the last range.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;

/**
 * Reads ranges of articles from the header cache: cached overviews go to
 * the ArticleProcessor, the articles not cached to a MatchSink.
 */
public class ScanTask extends ReaderWorker {

	/**
	 * Numbers instances in the order they are made, so the first is scn0 and the next scn1.
	 */
	private static int instanceCount = 0;

	private final String name;

	private final ArticleProcessor output;

	private final MatchSink matches;

	private final RangeFilter rangeFilter = new TwoValueFilter();

	private final ArticleHeader header = new ArticleHeader();

	private final Counters counters = new Counters();

	private final Segment cursor = new Segment();

	private final RangeMap matchSet = new RangeMap(256, -987654321);

	public ScanTask(AppContext app, TaskRunner runner, NewsServer server,
			Newsgroup group, long size, ArticleProcessor output, MatchSink matches) {
		super(app, runner, server, group, size);
		this.output = output;
		this.matches = matches;
		name = "scn" + Integer.toString(instanceCount++);
	}

	public String getName() {
		return name;
	}

	protected void process(RangeMap ranges, DiskCache cache)
			throws IOException, InterruptedException {
		ranges.setFilter(rangeFilter);
		// Starts empty so that numbers left from an earlier call are not submitted again.
		matchSet.clear();
		int done = 0;
		long lastRefresh = System.currentTimeMillis();
		long lastFlush = lastRefresh;
		while (ranges.hasNext()) {
			// Checked once per range and not per article, so a long range runs to its end before
			// the task stops.
			if (Thread.interrupted())
				throw new InterruptedException("interrupted");
			ranges.next(cursor);
			for (long offset = cursor.getStart(); offset < cursor.getEnd(); ++offset) {
				cache.readRecord(offset, header, counters);
				if (counters.secondCount == 2) {
					++done; // known to be missing
				} else if (counters.secondCount == 1 && counters.firstCount == 0xff) {
					output.add(header);
					++done;
				} else {
					// A number that is neither missing nor cached with an overview is left for the
					// MatchSink to read.
					matchSet.put(offset, offset + 1, 1);
				}

				// Report progress every second, pass the rest on every two seconds.
				long now = System.currentTimeMillis();
				if (done > 0 && now - lastRefresh >= 1000L) {
					EventQueue.invokeLater(new DeferredRefresh(this, done));
					done = 0;
					lastRefresh = now;
				}
				if (now - lastFlush >= 2000L && matchSet.countNonEmpty() > 0) {
					matches.submit(matchSet);
					matchSet.clear();
					lastFlush = now;
				}
			}
		}
		if (done > 0)
			EventQueue.invokeLater(new DeferredRefresh(this, done));
		if (matchSet.countNonEmpty() > 0) {
			matches.submit(matchSet);
			matchSet.clear();
		}
	}
}
