package app.core;

public class AcceptedArticlesTable extends AbstractToolMenu {
	
	public AcceptedArticlesTable(AppContext c, MnemonicAssigner assigner, TooltipMouseListener stl) {
		super(c, assigner, stl);
		table.setToolTipText(bundle.lookup("main.action.search.accept_short_desc"));
		add(table);
		onShow();
		updateStatus();
	}
	
	@Override
	protected int getMenuType() {
		return 0;
	}
	
	@Override
	protected String getTableName() {
		return "AcceptedArticlesTable";
	}
	
	@Override
	protected String getTitle() {
		return bundle.lookup("main.label.accepted.search_title");
	}
	
	@Override
	protected void updateStatus() {
    final int selectedCount = model.getMaxSize();
    if (selectedCount == 0) {
    	Object[] p = new Object[] { new Integer(model.getFileTypes()), WrappingLabel.formatBytes(getTotalBytes()) };
    	statsLabel.setText(WrappingLabel.format(bundle.lookup("main.label.accepted.article_stats"), p));
    } else {
    	Object[] p = new Object[] { new Integer(selectedCount), WrappingLabel.formatBytes(getSelectedBytes()) };
    	statsLabel.setText(WrappingLabel.format(bundle.lookup("main.label.article.stats_sel"), p));
    }
	}
	
}
