/*
 * A base for a tab that lists the articles of a source and reports its parsing and loading
 * progress in a status label, an optional progress bar and the tab icon. Subclasses supply the
 * counts and completion flags, and parsed articles arrive through onItemsLoaded. A one-second
 * timer, started in the constructor, drives the repeated status work, and refresh stops it once
 * everything is loaded. The popup menu offers download, properties and select-all actions.
 */
package app.core;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public abstract class ArticleTablePanel extends ToolPanel implements ListCallback {

	/**
	 * Fires every 1000 ms, handing each tick to an ExecuteActionListener bound to this panel.
	 */
	protected final Timer refreshTimer = new Timer(1000, new ExecuteActionListener(
			this));

	public ArticleTablePanel(AppContext app, MnemonicAssigner mnemonics,
			TooltipMouseListener tooltips) {
		super(app, mnemonics, tooltips);
		// Starts when the panel is built, so progress updates begin before any articles arrive.
		refreshTimer.start();
	}

	protected abstract boolean isAllLoaded();

	protected abstract boolean isAllParsed();

	protected abstract int getLoadedCount();

	protected abstract int getTotalCount();

	public abstract void onArticleError(final CacheSource src, final Throwable thread);

	/** Releases what this list holds when its tab is closed. */
	public abstract void dispose();

	@Override
	protected String getSettingsKey() {
		return "NzbArticlesTable";
	}

	@Override
	protected String getSearchKey() {
		return bundle.lookup("main.nzb.label.search_title");
	}

	@Override
	protected void updateStatus() {
		String text = null;
		boolean showProgress = false;
		final int selCount = table.getSelectedCount();
		// Cases are checked in order: parsing wins over loading, and loading wins over selection
		// stats.
		if (!isAllParsed()) {
			text = bundle.lookup("main.nzb.label.parsing");

		} else if (!isAllLoaded()) {
			final int loaded = getLoadedCount();
			final int total = getTotalCount();
			// Percent uses integer division, so 3 of 8 loaded gives 300 / 8 = 37.
			final Object[] args = { new Integer(loaded * 100 / total) };
			text = resources.format(bundle.lookup("main.nzb.label.loading"), args);
			// The bar value is in thousandths, so 3 of 8 loaded gives 3000 / 8 = 375.
			progressBar.setValue((loaded * 1000) / total);
			showProgress = true;
		} else if (selCount == 0) {
			final Object[] args = { new Integer(table.getDisplayedRowCount()),
					resources.formatSize(getTotalBytes()) };
			text = resources.format(bundle.lookup("main.nzb.label.article_stats"), args);

		} else {
			final Object[] args = { new Integer(selCount),
					resources.formatSize(getSelectedBytes()) };
			text = resources.format(bundle.lookup("main.label.article.stats_sel"), args);

		}
		// An empty or null text falls back to a single space instead of an empty label.
		if (!TextUtils.isEmpty(text)) {
			label.setText(text);
		} else {
			label.setText(" ");
		}
		// Checking the parent means the bar is added or removed only when its visibility actually
		// changes, and each change is followed by a revalidate.
		if (showProgress && progressBar.getParent() == null) {
			panel.add(progressBar, BorderLayout.EAST);
			panel.revalidate();
		} else if (!showProgress && progressBar.getParent() != null) {
			panel.remove(progressBar);
			panel.revalidate();
		}
	}

	public void refresh() {
		updateStatus();
		updateIcon();
		// Once all is loaded the timer stops, so no further ticks follow.
		if (isAllLoaded()) {
			refreshTimer.stop();
		}
	}

	/** Adds the articles parsed from a source. */
	public void onItemsLoaded(ArrayList items) {
		addAll(items);
	}

	public void handle(MenuBuilder builder) {
		builder.add(createMenuItem(getDownloadAction()));
		builder.add(createMenuItem(getDownloadFirstAction()));
		builder.add(createMenuItem(getDownloadToAction()));
		builder.addSeparator();
		builder.add(createMenuItem(getPropertiesAction()));
		builder.addSeparator();
		builder.add(getSelectAllItem(builder.isPopup()));
	}

	protected void updateIcon() {
		final Icon icon;
		// The finished icon needs both parsing and loading complete; otherwise the loading
		// animation shows.
		if (isAllParsed() && isAllLoaded()) {
			icon = Icons.nzbIcon;
		} else {
			icon = loadingAnimation;
		}
		setIcon(icon);
	}

	protected void showParseError(final String msg) {
		JOptionPane.showMessageDialog(getRootPane(),
				resources.format(bundle.lookup("main.nzb.message.parse_err"),
						new Object[] { msg }), bundle
						.lookup("main.nzb.message.parse_err_title"),
				JOptionPane.ERROR_MESSAGE);
		// Refreshes the icon after the error dialog closes.
		updateIcon();
	}
}
