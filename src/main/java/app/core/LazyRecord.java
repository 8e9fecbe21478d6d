/*
 * Holds two ids and a size, and looks up the matching server and group through the given context
 * only when first asked, keeping each result for later calls. No locking guards the cache.
 */
package app.core;

/**
    Record whose components are resolved lazily from their ids.
*/
public class LazyRecord
{
    public LazyRecord(int primaryId, int secondaryId,
        long size)
    {
        this.kindId = primaryId;
        this.indexId = secondaryId;
        this.size = size;
    }

    public NewsServer getKind(final AppContext context)
    {
        // A null lookup result is not kept, so the lookup runs again on the next call.
        if (kind == null)
            kind = context.getConfigStore().getServer(kindId);
        return kind;
    }

    public Newsgroup getIndex(final AppContext context)
    {
        if (index == null)
            index = context.getExecutor().findGroup(indexId);
        return index;
    }

    public long getSize()
    {
        return size;
    }

    private NewsServer kind = null;
    private Newsgroup index = null;

    private final int kindId;
    private final int indexId;
    private final long size;
}
