/*
 * Toolbar panel over a table of accepted articles: the constructor adds the search button to the
 * toolbar and then refreshes actions and the status label. The superclass drives the rest through
 * the menu type, settings key and search title overrides.
 */
package app.core;

public class AcceptedArticlesTable extends AbstractToolMenu {
	
	public AcceptedArticlesTable(AppContext c, MnemonicAssigner assigner, TooltipMouseListener stl) {
		super(c, assigner, stl);
		searchButton.setToolTipText(bundle.lookup("main.action.search.accept_short_desc"));
		addToToolbar(searchButton);
		updateActions();
		updateStatus();
	}
	
	@Override
	protected int getMenuType() {
		return 0;
	}
	
	@Override
	protected String getSettingsKey() {
		return "AcceptedArticlesTable";
	}
	
	@Override
	protected String getSearchKey() {
		return bundle.lookup("main.label.accepted.search_title");
	}
	
	@Override
	protected void updateStatus() {
    final int selectedCount = table.getSelectedCount();
    // With nothing selected the label reports the displayed row count and total bytes; otherwise
    // it reports the selected count and selected bytes under a different message key.
    if (selectedCount == 0) {
    	Object[] p = new Object[] { new Integer(table.getDisplayedRowCount()), resources.formatSize(getTotalBytes()) };
    	label.setText(resources.format(bundle.lookup("main.label.accepted.article_stats"), p));
    } else {
    	Object[] p = new Object[] { new Integer(selectedCount), resources.formatSize(getSelectedBytes()) };
    	label.setText(resources.format(bundle.lookup("main.label.article.stats_sel"), p));
    }
	}
	
}
