/*
 * Table of rejected articles whose status label shows either overall or selection counts and
 * sizes; the constructor adds the search button to the toolbar and fills actions and label at
 * once.
 */
package app.core;

/**
 * Implements the table of rejected articles.
 */
public class RejectedArticlesTable extends AbstractToolMenu {
	/**
	 * Creates a table instance.
	 */
	public RejectedArticlesTable(AppContext app, MnemonicAssigner context, TooltipMouseListener settings) {
		super(app, context, settings);
		searchButton.setToolTipText(bundle.lookup("main.action.search.reject_short_desc"));
		addToToolbar(searchButton);
		updateActions();
		updateStatus();
	}

	protected int getMenuType() {
		return 1; }

	protected String getSettingsKey() {
		return "RejectedArticlesTable"; }

	protected String getSearchKey() {
		return bundle.lookup("main.label.rejected.search_title"); }

	protected void updateStatus() {
		int selCount = table.getSelectedCount();
		Object[] args;
		// With nothing selected the label shows the displayed row count and total size; otherwise
		// it shows the selected count and selected size, each through its own localized pattern.
		if (selCount == 0) {
			args = new Object[] {new Integer(table.getDisplayedRowCount()), resources.formatSize(getTotalBytes()) };
			label.setText(resources.format(bundle.lookup("main.label.rejected.article_stats"), args)); }
		else {
			args = new Object[] {new Integer(selCount), resources.formatSize(getSelectedBytes()) };
			label.setText(resources.format(bundle.lookup("main.label.rejected.article_stats_sel"), args)); }
	}
}
