/*
 * Panel for the articles of one NZB. Article sources added through addArticle drive the loaded and
 * parsed checks, the byte totals and the error display, and each addition starts the refresh timer
 * if it is idle.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public class NzbFileArticlesPanel extends ArticleTablePanel {

	private final ArrayList articles = new ArrayList(8);

	private final String nzbName;

	public NzbFileArticlesPanel(final AppContext app, final MnemonicAssigner mnemonics,
			final TooltipMouseListener tooltips, final String nzbName) {
		super(app, mnemonics, tooltips);
		this.nzbName = nzbName;
		// With no articles yet, isAllLoaded and isAllParsed both return true.
		updateActions();
		updateStatus();
		updateIcon();

	}

	@Override
	protected boolean hasMatchingArticle(final ArticleStatus status) {
		boolean result = false;
		PieceTracker[] sources = status.getSources();
		if (sources != null) {
			for (int i = 0; i < sources.length; i++) {
				final PieceTracker source = sources[i];
				if (articles.contains(source.getStore())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	protected boolean isAllLoaded() {
		boolean result = true;
		for (Iterator i = articles.iterator(); i.hasNext();) {
			final CacheSource src = (CacheSource)i.next();
			if (!src.isFinished()) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	protected boolean isAllParsed() {
		boolean result = true;
		for (Iterator i = articles.iterator(); i.hasNext();) {
			final CacheSource src = (CacheSource)i.next();
			if (!src.isComplete()) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	protected int getLoadedCount() {
		int result = 0;
		Iterator i = articles.iterator();
		while (i.hasNext()) {
			result += ((CacheSource)i.next()).getDoneBytes();
		}
		return result;
	}

	@Override
	protected int getTotalCount() {
		int result = 0;
		Iterator i = articles.iterator();
		while (i.hasNext()) {
			result += ((CacheSource)i.next()).getTotalBytes();
		}
		return result;
	}

	@Override
	public void onArticleError(final CacheSource s, final Throwable t) {
		Iterator i = articles.iterator();
		while (i.hasNext()) {
			final CacheSource src = (CacheSource)i.next();
			if (src == s) {
				showParseError(t.getMessage());
				break;
			}
		}
	}

	public void addArticle(final CacheSource src) {
		articles.add(src);
		// Starts the timer only when it is idle, so adding many articles in a row does not keep
		// restarting it.
		if (!refreshTimer.isRunning()) {
			refreshTimer.restart();
		}
		updateIcon();
	}

	public String getNzbName() {
		return nzbName;
	}

	@Override
	public void dispose() {
		// nothing to do
	}
}
