/*
 * Fills a BinsearchTable with package search results and sends selected rows on for download.
 * fillRow turns each row's PackageInfo into five cells: status icon, version, URL, a TTL label and
 * tags. addNzbs gathers the PackageInfo of the chosen rows into an HttpPostSource and hands it to
 * the tabbed pane. Paging counts 50 results per page, forward and back navigation follow the
 * hasMoreItems and loading flags, and every size query returns -1. Searches run as BinSearchTask
 * instances, and the scheme and result limit are read from the linked WebSearchOptionsPanel.
 */
package app.core;

import java.util.Date;

public class EntryTableModel extends BinsearchTable {

    private final AddressParser buffer = new AddressParser();
    private final TextBuffer charBuffer = new TextBuffer(256);
    private final Date lastUpdated = new Date();

    String prefix = null;
    String label = null;
    boolean hasMoreItems = false;
    boolean loading = false;
    int pageCount2;

    public EntryTableModel(
            AppContext context, MnemonicAssigner mnemonics,
            TooltipMouseListener tooltips) {
        super(context, mnemonics, tooltips);

        // Runs after super returns, when this class's field initializers have already set up the
        // parsers and date used while loading.
        updateIcon();
        updateActions();
        reloadData();
    }

    // -------- Table Data
    @Override
    protected void fillRow(FlaggedValue fv) {
        PackageInfo pinfo = (PackageInfo)fv.getExtra();
        Object[] values = fv.getValues();

        final FileTypeRegistry level = settings;
        values[0] = ArticleStatus.defaultIconFor(pinfo.resolveLevel(level));
        values[1] = pinfo.getVersion();
        values[2] = pinfo.getUrl();

        final int ttlHours = pinfo.getTtlHours();
        final String ttlValue;

        // A TTL of zero or less leaves the cell null; under 24 hours it is shown in hours;
        // otherwise it is shown in whole days, so 50 hours becomes 2 days with the remainder
        // dropped.
        if (ttlHours <= 0) {
            ttlValue = null;
        } else if (ttlHours < 24) {
            ttlValue = hoursLabel(ttlHours);
        } else {
            ttlValue = daysLabel(ttlHours / 24);
        }

        values[3] = ttlValue;
        values[4] = pinfo.getTags();
    }

    @Override
    protected void addNzbs(int[] rows) {
        // check

        final int length = rows.length;
        // An empty selection returns before any source is built or dispatched.
        if (length == 0)
            return;

        // collect

        PackageInfo[] nzbs = new PackageInfo[rows.length];
        int count = 0;

        // Each row's extra value must be a PackageInfo, or the cast throws.
        for (int row : rows) {
            FlaggedValue fv = table.getRow(row);
            nzbs[count++] = (PackageInfo)fv.getExtra();
        }

        assert count == rows.length : count + " " + rows.length;

        // dispatch

        HttpPostSource source = new HttpPostSource(this, nzbs);

        NzbTabbedPane dis = application.getTabbedPane();
        dis.openSearchResult(this, source);
    }


    @Override
    protected boolean canGoNext() {
        return hasMoreItems;
    }

    @Override
    protected boolean canGoPrevious() {
        // Backward navigation is tied to the loading flag.
        return loading;
    }

    @Override
    protected long getSearchSize() {
        // -1 stands for no size information, as in the two size methods below.
        return -1L;
    }

    @Override
    protected long getSelectedSize() {
        return -1L;
    }

    @Override
    protected long getTotalSize() {
        return -1L;
    }

    @Override
    protected BackgroundTask createSearchTask(String query, int offset) {
        return new BinSearchTask(this, query, offset);
    }

    final WebSearchOptionsPanel server() {
        // Throws ClassCastException if the linked options panel is of another type.
        return (WebSearchOptionsPanel)optionsLink;
    }

    @Override
    protected void setTotalCount(int count) {
        super.setTotalCount(count);

        // Rounds up to whole pages of 50: 101 results give (101 + 49) / 50 = 3 pages, and 0
        // results give 0 pages.
        setPageCount((count + 50 - 1) / 50);
    }

    final String getScheme() {
        return (server().isOptionSelected()) ? "https://" : "http://";
    }

    @Override
    protected void onSearch() {
        super.onSearch();

        // Read after the base search step, so each search takes the current result limit from the
        // options panel.
        pageCount2 = server().getMaxResults();
    }
}
