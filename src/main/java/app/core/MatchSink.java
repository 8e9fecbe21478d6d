package app.core;

import java.io.IOException;

/**
 * Reads the overviews of ranges of articles with XOVER, keeps them in the
 * header cache and hands them to the ArticleProcessor that sorts them into
 * the lists. Other tasks pass it the articles they find wanting.
 */
public class MatchSink extends ArticleFetcher {

	private final ArticleHeader header = new ArticleHeader();

	private final ArticleProcessor output;

	public MatchSink(AppContext context, TaskRunner runner, NewsServer server,
			Newsgroup group, TaskProgress progress, CacheKey ranges,
			ArticleProcessor output) {
		super(context, runner, server, group, progress, ranges, 1024, 256, "xov");
		this.output = output;
	}

	/** @return true */
	protected boolean isCheckingGaps() {
		return true;
	}

	protected Limitable nextItem() {
		return header;
	}

	/** @return 4 */
	protected int getBatchSize() {
		return 4;
	}

	protected int fetchBatch(NntpConnection connection, RangeMap ranges,
			int size, ResultList out) throws IOException {
		return connection.readOverview(ranges, size, out);
	}

	protected void prepareBatch(NntpConnection connection)
			throws StorageException, DecodeException {
		connection.finishOverview();
	}

	/** Keeps the overview in the header cache. */
	protected void processItem(Limitable item, DiskCache cache) {
		cache.writeRecord((ArticleHeader) item);
	}

	/** Hands the overview to the lists. */
	protected boolean isItemWanted(Limitable item) throws IOException {
		output.add((ArticleHeader) item);
		return true;
	}

	protected void finishBatch() {
	}
}
