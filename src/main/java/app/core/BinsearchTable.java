/*
 * Sets up the binsearch.info result table: an icon column and four text columns, each text column
 * with a width read from the settings store. The filtered columns, the collator strength and the
 * sort column and direction are also restored from that store under this tab's settings key. The
 * remaining methods supply the keys, the search name and the options panel that SearchTab asks
 * for.
 */
package app.core;

/**
 * Implements support for binsearch.info search panel.
 */
public abstract class BinsearchTable extends SearchTab {
	/**
	 * Creates a table instance.
	 */
	public BinsearchTable(AppContext app, MnemonicAssigner context, TooltipMouseListener settings) {
		super(app, context, settings);
		GridColumn[] columns = new GridColumn[5];
		columns[0] = new GridColumn(attachmentIcon, null, 16);
		// The icon column is not sortable by header click and ordering uses KeyedOwnerSet instead
		// of text.
		columns[0].setSortable(false);
		columns[0].setAlignment(0);
		columns[0].setRenderer(iconProvider);
		columns[0].setTooltip(bundle.lookup("main.table.col.file_type"));
		columns[0].setComparator(new KeyedOwnerSet(this));
		columns[1] = new GridColumn(bundle.lookup("main.table.col.subject"), "subject", loadWidth(settingsStore, "subject", 200));
		columns[2] = new GridColumn(bundle.lookup("main.table.col.from"), "author", loadWidth(settingsStore, "author", 125));
		columns[2].setOrder(2);
		columns[3] = new GridColumn(bundle.lookup("main.shared.label.col_age"), "date", loadWidth(settingsStore, "date", 110));
		columns[3].setOrder(2);
		columns[3].setAlignment(4);
		columns[3].setComparator(new AgeComparator(this));
		columns[4] = new GridColumn(bundle.lookup("main.web_search.label.col_ng"), "newsgroup", loadWidth(settingsStore, "newsgroup", 120));
		table.setColumns(columns);
		scrollPane.getViewport().setView(table);
		scrollPane.setColumnHeaderView(table.getHeader());
		// Unless the settings say otherwise, filtering covers subject, from and newsgroup, leaving
		// out the icon and age columns; getPixels returns these same indices.
		table.setFilterColumns(loadSearchColumns(settingsStore, new int[] {1, 2, 4}));
		setIndex(settingsStore.getInt("collatorStrength", 0));
		// The stored sort key is a column name, default "subject"; if it names no column,
		// indexOfColumn gives -1 and the table is left unsorted.
		int sortIndex = indexOfColumn(settingsStore.getString("sortBy", "subject"));
		if (sortIndex != -1)
			table.sortByColumn(sortIndex, settingsStore.getBoolean("sortAscending", true));
		// Fixes the width of the 16-pixel icon column.
		ComponentUtil.fixColumnWidth(table, 0);
		table.addSelectionListener(new SortListener(this));
	}

	protected String getSettingsKey() {
		return "BsiSearchTable"; }

	protected String getSearchKey() {
		return bundle.lookup("main.web_search.label.search_title"); }

	public String getSearchName() {
		return "binsearch.info"; }

	protected TitledClosablePanel createOptionsLink(String id) {
		return new WebSearchOptionsPanel(application, id); }

	public int[] getPixels() {
		return new int[] {1, 2, 4};
	}
}
