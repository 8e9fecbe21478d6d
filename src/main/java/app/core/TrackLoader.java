/*
 * Download subclass that builds one MixedEntryList part per column. The column count and each
 * column's first index come from the RecordTable that loadRecord returns, or from the first source
 * of the ArticleStatus when it returns null. With sorting enabled, the default, it then runs
 * deleteTracked and assemble over the lists. An IOException sets the tag to its message and yields
 * EMPTY_PARTS.
 */
package app.core;

import java.io.IOException;

public class TrackLoader extends Download
{
    private final AppContext pageSource;
    /**
     * Only takes effect if set before createParts runs.
     */
    private boolean useSorting = true;

    public TrackLoader(AppContext pageSource, ArticleStatus source)
    {
        super(source);
        this.pageSource = pageSource;
    }

    public AppContext getPageSource()
    {
        return pageSource;
    }

    public void setUseSorting(boolean useSorting)
    {
        this.useSorting = useSorting;
    }

    public Article createSource()
    {
        return pageSource.getCharsetRegistry().getEncoding(getSource().getType());
    }

    protected DownloadItem[] createParts()
    {
        StorageManager repository = pageSource.getStorageManager();
        ArticleStatus pageSample = getSource();
        try {
            RecordTable table = repository.loadRecord(pageSample);
            int n;
            if (table != null) {
                n = table.getColumnCount();
            } else {
                // Without a stored table only the first source is consulted, for both the count
                // and each column's first index.
                n = pageSample.getSources()[0].getCount();
            }
            MixedEntryList[] lists = new MixedEntryList[n];
            for (int k = 0; k < n; k++) {
                int firstIndex;
                if (table != null) {
                    firstIndex = table.firstValueInColumn(k);
                } else {
                    firstIndex = pageSample.getSources()[0].getLength(k);
                }
                lists[k] = new MixedEntryList(this, k, firstIndex, table);
            }
            if (useSorting) {
                ItemInfo forum = new ItemInfo();
                repository.deleteTracked(pageSample, forum);
                assemble(forum, lists, repository);
            }
            return lists;
        } catch (IOException e) {
            setTag(e.getMessage());
        }
        return EMPTY_PARTS;
    }
}
