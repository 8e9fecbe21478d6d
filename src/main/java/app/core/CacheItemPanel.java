/*
 * Ties an ArticleTablePanel to one CacheSource, and every override answers from that source.
 * Progress is its done and total bytes, loading and parsing state are its finished and complete
 * flags, and an article matches only if one of its PieceTrackers is stored in this source.
 */
package app.core;

/**
 * The tab of an NZB file opened from disk: the articles of its one source.
 */
public class CacheItemPanel extends ArticleTablePanel {

	private final CacheSource source;

	public CacheItemPanel(final AppContext app, final MnemonicAssigner mnemonics,
			final TooltipMouseListener tooltips, final CacheSource source) {
		super(app, mnemonics, tooltips);
		// The source is assigned before updateStatus and updateIcon run, so any override they
		// reach sees it rather than null.
		this.source = source;
		updateStatus();
		updateIcon();
	}

	public CacheSource getSource() {
		return source;
	}

	@Override
	public String getTabTitle() {
		return source.getName();
	}

	@Override
	protected boolean hasMatchingArticle(final ArticleStatus status) {
		// Stores are compared by identity, and an article with a null sources array never matches.
		PieceTracker[] sources = status.getSources();
		if (sources != null) {
			for (int i = 0; i < sources.length; i++) {
				if (sources[i].getStore() == source) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean isAllLoaded() {
		return source.isFinished();
	}

	@Override
	protected boolean isAllParsed() {
		return source.isComplete();
	}

	@Override
	protected int getLoadedCount() {
		return source.getDoneBytes();
	}

	@Override
	protected int getTotalCount() {
		return source.getTotalBytes();
	}

	@Override
	public void onArticleError(final CacheSource s, final Throwable t) {
		if (s == source) {
			showParseError(t.getMessage());
		}
	}

	@Override
	public void dispose() {
		// nothing to do
	}
}
