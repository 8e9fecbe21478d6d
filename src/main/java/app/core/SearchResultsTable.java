/*
 * Lists newsgroup search results, one row per ArticleOverview kept as the row's extra, and derives
 * sizes, paging and download actions from those rows. fillRow turns each overview into six display
 * cells, the size methods sum getSize over all, selected or displayed rows, and setTotalCount
 * turns a hit count into pages of 50 that canGoNext and canGoPrevious check.
 */
package app.core;

import java.util.Date;

/**
 * Class that provides the search result lists.
 */
public class SearchResultsTable extends NewsSearchTable
{

    /**
     * The parser, buffer and date are reused for every row filled, so each is overwritten on the
     * next fillRow call.
     */
    private final AddressParser addressParser = new AddressParser();

    private final TextBuffer textBuffer = new TextBuffer(256);

    private final Date lastDate = new Date();


    public SearchResultsTable(AppContext app, MnemonicAssigner menu,
                              TooltipMouseListener listener)
    {
        super(app, menu, listener);
        updateIcon();
        updateActions();
        reloadData();
    }

    @Override
    protected void fillRow(FlaggedValue row)
    {
        final ArticleOverview part = (ArticleOverview)row.getExtra();
        final Object[] cells = row.getValues();
        cells[0] = ArticleStatus.defaultIconFor(part.resolveIndex(settings));
        cells[1] = part.getSubject();
        cells[2] = resources.formatSize(part.getSize());
        // The poster text is parsed and written back into the same buffer in the parser's format
        // before being copied out as cell 3.
        textBuffer.setText(part.getPoster());
        addressParser.parse(textBuffer);
        addressParser.format(textBuffer);
        cells[3] = textBuffer.toString();
        lastDate.setTime(part.getTimestampMillis());
        cells[4] = dateFormat.format(lastDate);
        cells[5] = part.getGroup();
    }

    @Override
    protected void addNzbs(int[] targets)
    {
        if (targets.length == 0)
        {
            return;
        }
        final ArticleOverview[] nzbs = new ArticleOverview[targets.length];
        for (int i = 0; i < nzbs.length; i++)
        {
            // Each selected index is mapped to its overview, and all of them go to one NzbFetcher
            // opened in a new result tab.
            nzbs[i] = (ArticleOverview)table.getRow(targets[i]).getExtra();
        }

        final NzbFetcher task = new NzbFetcher(this, nzbs);
        application.getTabbedPane().openSearchResult(this, task);
    }

    @Override
    protected boolean canGoNext()
    {
        return getCurrentPage() < getPageCount();
    }

    @Override
    protected boolean canGoPrevious()
    {
        // Page numbers start at 1 here: going back is allowed from page 2 on, going forward while
        // below the page count.
        return getCurrentPage() >= 2;
    }

    @Override
    protected long getSearchSize()
    {
        long result = 0;
        for (int i = table.getRowCount() - 1; i >= 0; i--)
        {
            final ArticleOverview part = (ArticleOverview)table.getRow(i).getExtra();
            result += part.getSize();
        }
        return result;
    }

    @Override
    protected long getSelectedSize()
    {
        long result = 0;
        final int count = table.getSelectedCount();
        if (count > 0)
        {
            final int[] selected = table.getSelectedIndices();
            for (int i = selected.length - 1; i >= 0; i--)
            {
                result += ((ArticleOverview)table.getRow(selected[i]).getExtra())
                          .getSize();
            }
        }
        return result;
    }

    @Override
    protected long getTotalSize()
    {
        long result = 0;
        for (int i = table.getDisplayedRowCount() - 1; i >= 0; i--)
        {
            // Unlike getSearchSize, which sums every row, this sums only the rows currently
            // displayed.
            final ArticleOverview part = (ArticleOverview)table.getDisplayedRow(i, true).getExtra();
            result += part.getSize();
        }
        return result;
    }

    @Override
    protected BackgroundTask createSearchTask(String terms, int page)
    {
        return new NzbSearchTask(this, terms, page);
    }

    final MaxAgePanel getSearch()
    {
        return (MaxAgePanel)optionsLink;
    }

    @Override
    protected void setTotalCount(int count)
    {
        super.setTotalCount(count);
        // 50 results per page
        setPageCount((count + 50 - 1) / 50);
    }

}
