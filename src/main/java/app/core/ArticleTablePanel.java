package app.core;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public abstract class ArticleTablePanel extends ToolPanel {

	protected final Timer refreshTimer = new Timer(1000, new ExecuteActionListener(
			this));

	public ArticleTablePanel(AppContext app, MnemonicAssigner mnemonics,
			TooltipMouseListener tooltips) {
		super(app, mnemonics, tooltips);
		refreshTimer.start();
	}

	protected abstract boolean isAllLoaded();

	protected abstract boolean isAllParsed();

	protected abstract int getLoadedCount();

	protected abstract int getTotalCount();

	public abstract void onArticleError(final CacheSource src, final Throwable thread);

	@Override
	protected String getTableName() {
		return "NzbArticlesTable";
	}

	@Override
	protected String getTitle() {
		return bundle.lookup("main.nzb.label.search_title");
	}

	@Override
	protected void updateStatus() {
		String text = null;
		boolean showProgress = false;
		final int selCount = table.getSelectedCount();
		if (!isAllParsed()) {
			text = bundle.lookup("main.nzb.label.parsing");

		} else if (!isAllLoaded()) {
			final int loaded = getLoadedCount();
			final int total = getTotalCount();
			final Object[] args = { new Integer(loaded * 100 / total) };
			text = resources.format(bundle.lookup("main.nzb.label.loading"), args);
			progressBar.setValue((loaded * 1000) / total);
			showProgress = true;
		} else if (selCount == 0) {
			final Object[] args = { new Integer(table.getDisplayedRowCount()),
					resources.formatSize(getAllSize()) };
			text = resources.format(bundle.lookup("main.nzb.label.article_stats"), args);

		} else {
			final Object[] args = { new Integer(selCount),
					resources.formatSize(getSelectedSize()) };
			text = resources.format(bundle.lookup("main.label.article.stats_sel"), args);

		}
		if (!TextUtils.isEmpty(text)) {
			statusLabel.setText(text);
		} else {
			statusLabel.setText(" ");
		}
		if (showProgress && progressBar.getParent() == null) {
			bottomPanel.add(progressBar, BorderLayout.EAST);
			bottomPanel.revalidate();
		} else if (!showProgress && progressBar.getParent() != null) {
			bottomPanel.remove(progressBar);
			bottomPanel.revalidate();
		}
	}

	protected void refresh() {
		updateStatus();
		updateIcon();
		if (isAllLoaded()) {
			refreshTimer.stop();
		}
	}

	protected void updateIcon() {
		final Icon icon;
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
		updateIcon();
	}
}
