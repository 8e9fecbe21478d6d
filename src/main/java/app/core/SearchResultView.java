package app.core;

import java.io.IOException;

/**
 * Searches one header of ranges of articles with XHDR, keeps the values in
 * the header cache and passes the articles whose value matches the query
 * to a MatchSink, which reads their overviews.
 */
public class SearchResultView extends StringCommand {

	private final ByteRangeValue value = new ByteRangeValue();

	private final MatchSink matches;

	private final MailHeaderType header;

	private final TextMatchFilter query;

	private final TextBuffer text = new TextBuffer(256);

	private final String charsetName;

	private final RangeMap matchSet = new RangeMap(256, -987654321);

	private long lastFlush;

	public SearchResultView(AppContext context, TaskRunner runner,
			NewsServer server, Newsgroup group, TaskProgress progress,
			CacheKey ranges, MatchSink matches, MailHeaderType header,
			String pattern, int mode) {
		super(context, runner, server, group, progress, ranges, 4096, 1024,
				"xhd", header.getHeaderName());
		this.matches = matches;
		this.header = header;
		query = new TextMatchFilter();
		query.addOrKeyword(bundle.lookup("main.search.syntax.or"));
		query.addAndKeyword(bundle.lookup("main.search.syntax.and"));
		query.setMode(mode);
		query.setPattern(pattern);
		charsetName = group.getGroupView().getCharsetName();
		lastFlush = System.currentTimeMillis();
	}

	/** @return 3 */
	protected int getBatchSize() {
		return 3;
	}

	protected Limitable nextItem() {
		return value;
	}

	/** Keeps the value of the header in the header cache. */
	protected void processItem(Limitable item, DiskCache cache) {
		cache.setFlagBit((ByteRangeValue) item, header.getCode());
	}

	/**
	 * Passes a matching article on to the MatchSink, at most every two
	 * seconds; the others are done.
	 */
	protected boolean isItemWanted(Limitable item) throws IOException {
		ByteRangeValue v = (ByteRangeValue) item;
		text.clear();
		v.buffer.append(text, charsetName);
		if (!query.matchesText(text))
			return true;
		long number = v.getLimit();
		matchSet.put(number, number + 1L, 1);
		long now = System.currentTimeMillis();
		if (now - lastFlush >= 2000L) {
			matches.submit(matchSet);
			matchSet.clear();
			lastFlush = now;
		}
		return false;
	}

	protected void finishBatch() {
		if (matchSet.countNonEmpty() > 0) {
			matches.submit(matchSet);
			matchSet.clear();
			lastFlush = System.currentTimeMillis();
		}
	}
}
