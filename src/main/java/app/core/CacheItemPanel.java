package app.core;

/**
 * The tab of an NZB file opened from disk.
 */
public class CacheItemPanel extends ArticleTablePanel {

	private final CacheSource source;

	public CacheItemPanel(AppContext app, MnemonicAssigner mnemonics, TooltipMouseListener tooltips, CacheSource source) {
		super(app, mnemonics, tooltips);
		this.source = source;
	}

	public CacheSource getSource() {
		return source;
	}
}
