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
		toolButton.setToolTipText(bundle.lookup("main.action.search.reject_short_desc"));
		attachView(toolButton);
		initLayout();
		refreshStats();
	}

	protected int getMenuType() {
		return 1; }

	protected String getTableId() {
		return "RejectedArticlesTable"; }

	protected String getTitle() {
		return bundle.lookup("main.label.rejected.search_title"); }

	protected void refreshStats() {
		int selCount = table.getSelectedCount();
		Object[] args;
		if (selCount == 0) {
			args = new Object[] {new Integer(table.getDisplayedRowCount()), messages.formatCount(getTotalSize()) };
			statusLabel.setText(messages.format(bundle.lookup("main.label.rejected.article_stats"), args)); }
		else {
			args = new Object[] {new Integer(selCount), messages.formatCount(getSelectedSize()) };
			statusLabel.setText(messages.format(bundle.lookup("main.label.rejected.article_stats_sel"), args)); }
	}
}
