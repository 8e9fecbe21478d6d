/*
 * Sets up a search tab whose six-column grid shows an attachment icon, subject, size, author, date
 * and newsgroup. The constructor builds the columns with widths read from settingsStore, puts the
 * grid and its header into scrollPane, and restores the filter columns, collator strength and
 * saved sort before it registers a selection listener. The settings key, search title, options
 * panel and pixel array are fixed values here.
 */
package app.core;

import java.text.Collator;

import javax.swing.SwingConstants;

public abstract class NewsSearchTable extends SearchTab {
   public NewsSearchTable(AppContext context, MnemonicAssigner mnemonics,
      TooltipMouseListener tooltipListener)
   {
      super(context, mnemonics, tooltipListener);
      // Column positions 0 to 5 matter later: the filter defaults {1, 3, 5} refer to subject,
      // author and newsgroup.
      GridColumn[] cols = new GridColumn[6];
      cols[0] = new GridColumn(attachmentIcon, null, 16);
      cols[0].setSortable(false);
      cols[0].setAlignment(SwingConstants.CENTER);
      cols[0].setRenderer(iconProvider);
      // DISPLAY TOOLTIP TEXT WITH ICON RENDERING
      cols[0].setTooltip(bundle.lookup("main.table.col.file_type"));
      // FOR AN ATTACHMENT ICON SORT
      cols[0].setComparator(new ColumnValueGetter(this));
      cols[1] = new GridColumn(bundle.lookup("main.table.col.subject"),
            "subject", loadWidth(settingsStore, "subject", 200));
      cols[2] = new GridColumn(bundle.lookup("main.table.col.size"),
            "size", loadWidth(settingsStore, "size", 70));
      cols[2].setAlignment(SwingConstants.RIGHT);
      cols[2].setComparator(new SizeComparator());
      cols[3] = new GridColumn(bundle.lookup("main.table.col.from"),
            "author", loadWidth(settingsStore, "author", 125));
      cols[3].setOrder(2);
      cols[4] = new GridColumn(bundle.lookup("main.table.col.date"),
            "date", loadWidth(settingsStore, "date", 110));
      cols[4].setOrder(2);
      cols[4].setComparator(new DateComparator());
      cols[5] = new GridColumn(bundle.lookup("main.web_search.label.col_ng"),
            "newsgroup", loadWidth(settingsStore, "newsgroup", 120));
      table.setColumns(cols);

      scrollPane.getViewport().setView(table);
      scrollPane.setColumnHeaderView(table.getHeader());
      table.setFilterColumns(loadSearchColumns(settingsStore, new int[] {1, 3, 5}));
      // SET THE COLLATOR STRENGTH FOR SUBSEQUENT STRING COMPARISONS
      setIndex(settingsStore.getInt("collatorStrength", Collator.PRIMARY));
      // APPLY SORT STATE
      int key = indexOfColumn(settingsStore.getString("sortBy", "subject"));
      // Sorting is applied only when the saved column name, which defaults to subject, resolves to
      // an index other than -1.
      if (key != -1)
         table.sortByColumn(key, settingsStore.getBoolean("sortAscending", true));
      // Column 0 is the icon column, which is created with a width of 16 rather than a stored
      // width.
      ComponentUtil.fixColumnWidth(table, 0);
      table.addSelectionListener(new SelectionChangeListener(this));
   }
   
   protected String getSettingsKey() { return "BbnSearchTable"; }

   protected String getSearchKey() { return bundle.lookup("main.web_search.label.search_title"); }

   public String getSearchName() { return "beta.binaries.nl"; }

   /** Returns the options panel for the search tab.
    * @param title  the title to be displayed in the options label.
    * @return  the options panel for the search tab. */
   protected TitledClosablePanel createOptionsLink(String title) {
      return new MaxAgePanel(application, title);
   }

   /**
    * A new array is built on each call, so callers may change it; its indices match the default
    * filter columns.
    */
   public int[] getPixels() { return new int[] {1, 3, 5}; }
}
