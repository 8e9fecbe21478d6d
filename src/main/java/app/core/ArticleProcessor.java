package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;

/** Receiver that takes article headers, filters them and dispatches them to the panels. */
public class ArticleProcessor implements Displayable {
    static int BUFFER_SIZE = 8 * 1024;

    /** Managers and resources. */
    final AppContext context;

    private final NewsServer settings;
    private final Newsgroup layout;
    private final EntryCache writer;

    /** The panels to add to. */
    final ListCallback primaryIndex;
    final ListCallback secondaryIndex;
    private ArticleTabPanel pending = null;

    /** The filter. */
    final StorageManager evaluator;
    final CharsetRegistry codec;

    /** Headers to add. */
    protected ArrayList pendingArticles = new ArrayList(128);

    /** Headers that did not pass the filter on flush. */
    protected ArrayList deferredArticles = new ArrayList(128);

    /** Last time flushed. */
    private long lastFlushTime = 0L;
    private final SegmentParser stats = new SegmentParser();

    private final Target scanState = new Target();
    /**
     * Passed to computeKey and findMatch together with the key, and buildEntry copies its five
     * values into positions 4 to 8 of a new entry.
     */
    private final int[] slots = new int[5];

    private final IntArrayPool entryPool = new IntArrayPool(256);

    /** Metadata template for articles posted to a single group. */
    private final int[] counts = new int[11];
    private final IndexedList slotIndex = new IndexedList(512);

    final FileTypeRegistry reader;

    // Low-memory limiter
    private static final MemoryMonitor memoryLimit = new MemoryMonitor(5L * 1024 * 1024);

    /** Creates an ArticleProcessor that adds to the panels of the given tab panel. */
    public ArticleProcessor(AppContext context, NewsServer server, Newsgroup group,
            ArticleTabPanel tabPanel) {
        this(context, server, group, tabPanel.getAcceptedPanel(),
                tabPanel.getRejectedPanel());
        this.pending = tabPanel;
    }

    /** Creates a new ArticleProcessor. */
    public ArticleProcessor(AppContext context, NewsServer server, Newsgroup group,
            ListCallback primary, ListCallback secondary) {
        this.context = context;
        this.settings = server;
        this.layout = group;
        this.primaryIndex = primary;
        this.secondaryIndex = secondary;

        this.writer = context.getEntryCache();
        this.codec = context.getCharsetRegistry();
        this.evaluator = context.getStorageManager();
        this.reader = context.getNavigator();

        // Counts template:
        this.counts[0] = 1; // Initialized
        // Positions 2 and 3 are fixed per processor, so add rewrites only positions 0, 1 and 4 to
        // 10 for each single-group article.
        this.counts[3] = this.settings.getId();
        this.counts[2] = this.layout.getId();
    }

    /** Adds an article.
     * @param article a valid article header. */
    public synchronized void add(ArticleHeader article) throws IOException {
        // Zero also marks an empty article-number slot in updateSlots, so an article numbered 0
        // could never be counted as seen.
        if (article.number == 0L || !article.isValid()) {
            return; // Do not accept articles with no number or invalid headers.
        }

        // Low-memory limiter
        if (memoryLimit.isLow()) {
            // Drops are counted on the tab panel only when this processor was built from one;
            // otherwise they are just logged.
            if (this.pending != null) this.pending.incrementDropped();
            else System.err.println("Low memory, dropping article");
            return;
        }

        // Update article statistics.
        this.stats.rewrite(article, this.scanState);

        // Retrieve metadata.
        final int groupCount = this.scanState.groupCount;
        final int groupIndex = this.scanState.groupIndex;
        int key;

        this.writer.writeEntry(article, this.scanState);
        assert article.getMessageId().length() >= 20; // "<mmm@sss>"
        if (this.scanState.isSingleGroup()) {
            // Not cross-posted. Can determine if it belongs just based on this single article.
            key = EntryCache.computeKey(article, this.scanState, this.slots);

            // Read server copy of the article.
            ArticleStatus status = this.writer.readEntry(article, this.scanState, this.layout, key);
            assert status != null;

            // Check to see if the article belongs.
            counts[0] = 1; // initialized
            // Same layout as a cross-post entry of arity 1 (length 9 + 2 * 1 = 11): 1 hit of 1
            // group, number at 9, bytes at 10, so the evaluator sees a complete entry.
            counts[1] = 1; // has 1 message
            counts[4] = 0;
            counts[5] = 0;
            counts[6] = 0;
            counts[7] = 0;
            counts[8] = 0;
            counts[9] = (int) article.number;
            counts[10] = article.getBytes();
            // The counts array is shared by all calls, which is only sound because add is
            // synchronized.
            final boolean passed = this.evaluator.isPresent(status, counts);

            assert passed;
            // enqueue dispatches only when more than 2000 ms have passed since the last dispatch;
            // lastFlushTime starts at 0, so the first accepted article is dispatched at once.
            this.enqueue(status);

        } else {
            // Cross-posted! Must combine information from multiple articles before deciding if it belongs.
            // Calculate key and search for in index.
            key = EntryCache.computeKey(article, this.scanState, this.slots);
            int i = this.slotIndex.findMatch(article, this.scanState, key, this.slots);

            // Read the article or retrieve from index.
            ArticleStatus status;
            int[] metadata;
            // A non-negative index means another group's copy of this cross-post already created
            // the entry.
            if (i >= 0) {
                status = this.slotIndex.getStatus(i);
                metadata = this.slotIndex.getExtras(i);
            } else {
                metadata = this.buildEntry(groupCount, this.slots, article, this.scanState);

                // Grab server copy of the article.
                status = this.writer.readEntry(article, this.scanState, this.layout, key);

                // A negative search result encodes the free position as -(position + 1).
                i = -(i + 1);
                // The entry stays in the index until every group has been seen or flush drains it.
                this.slotIndex.insert(i, status, metadata);
            }

            // Update metadata.
            assert status != null;
            // Returns false for a repeated or smaller copy, so the filter never runs twice for a
            // completed entry.
            final boolean hadUpdate = this.updateSlots(article, this.scanState, metadata);

            if (hadUpdate && isComplete(metadata)) {
                // Ready for filtering.

                // Check to see if the article belongs.
                final boolean passed = this.evaluator.isPresent(status, metadata);

                // Clean up.
                assert passed;
                // Remove from the index before releasing, since the index still references the
                // metadata array that the pool may hand out again.
                this.slotIndex.removeAt(i);
                this.entryPool.release(metadata);

                this.enqueue(status);
            }
        }
    }

    /**
     * Drains every still-incomplete cross-post entry, filtering each with only the groups seen so
     * far: passes go to pending, the rest to deferred, then all are dispatched.
     */
    public synchronized void flush() throws IOException {
        // Empty index into arrays.
        final IndexedList index = this.slotIndex;

        final ArrayList articles = this.pendingArticles;
        final ArrayList deferred = this.deferredArticles;

        // Move the index contents into the pending and deferred lists.
        deferred.ensureCapacity(index.size());
        // Walks from the end, so statuses are appended in reverse index order.
        for (int i = index.size() - 1; i >= 0; i--) {
            final ArticleStatus status = index.getStatus(i);
            if (this.evaluator.isPresent(status, index.getExtras(i))) articles.add(status);
            else deferred.add(status);
        }
        index.clearAll();

        this.dispatch();
    }

    /** Allocates and populates an EntryList.
     * @param groupCount the number of groups in this article's cross-posted set.
     * @param slots values copied into positions 4 to 8.
     * @return a EntryList for use by the slot index. */
    private int[] buildEntry(int groupCount, int[] slots, ArticleHeader article, Target feed) {
        // Allocate an EntryList.
        // Layout: 0:arity, 1:hits, 2:group, 3:server, 4-8:slot values, then article numbers and bytes.
        final int entryLength = entryLength(groupCount);
        // The pool may return a longer array; positions past entryLength are left as they are and
        // never read here.
        final int[] entryList = entryPool.acquire(entryLength);
        assert entryList.length >= entryLength;

        // Copy metadata into it and initialize.
        entryList[0] = groupCount;
        entryList[1] = 0;
        entryList[2] = this.layout.getId();
        entryList[3] = this.settings.getId();
        entryList[4] = slots[0];
        entryList[5] = slots[1];
        entryList[6] = slots[2];
        entryList[7] = slots[3];
        entryList[8] = slots[4];
        int index = 9;
        final int indexTo = 9 + groupCount;
        // Two runs zero the article numbers and then the byte counts; for groupCount 3 the length
        // is 15, with numbers at 9 to 11 and bytes at 12 to 14.
        for (; index < indexTo; index++) entryList[index] = 0;
        for (; index < entryLength; index++) entryList[index] = 0;

        return entryList;
    }

    /** Updates the EntryList from the article if its entry is new or has more bytes. */
    private boolean updateSlots(ArticleHeader article, final Target feed, int[] entryList) {
        // Get slot index from metadata.
        final int arity = entryList[0];
        assert arity == feed.groupCount : arity + " " + feed.groupCount;
        int index;
        assert feed.groupIndex > 0 : feed.groupIndex;
        // groupIndex is 1-based: with arity 3 and groupIndex 2, the number goes at position 10 and
        // its byte count at 13.
        index = 9 + feed.groupIndex - 1;

        // Check passed metadata against metadata on list.
        boolean update = entryList[index] == 0;
        // A larger copy replaces the number and byte count, but only the first sighting raises the
        // hit count.
        if (update || entryList[index + arity] < article.getBytes()) {
            // Update the metadata.
            entryList[index] = (int) article.number;
            if (update) entryList[1]++;
            entryList[index + arity] = article.getBytes();

            // Return that the list has changed.
            assert entryList[1] <= arity : entryList[1] + " " + arity;
            return true;
        } else {
            return false;
        }
    }

    /** Returns the EntryList length required for 'any' cross-posting. Minimum 9 ints. */
    private static int entryLength(final int any) {
        // Nine header ints plus one number and one byte count per group, e.g. 3 groups gives 15.
        return 9 + (any << 1);
    }

    /** Returns whether this list is 'complete' and ready for possible filtering. */
    private static boolean isComplete(final int[] entryList) { return entryList[1] == entryList[0]; }

    /** Adds the article to the pending articles. */
    private void enqueue(ArticleStatus status) {
        // Add.
        this.pendingArticles.add(status);

        // Flush if more than two seconds passed since the last flush.
        if ((System.currentTimeMillis() - this.lastFlushTime) > 2000) this.dispatch();
    }

    /** Processes added articles. Invokes in AWT event dispatch thread. */
    private void dispatch() {
        // Callers must hold this processor's lock; add and flush are synchronized.
        assert Thread.holdsLock(this);

        // Reference pending articles.
        ArrayList articles = null;
        // The list is swapped rather than cleared because the same list object goes to the
        // event-thread task, which reads it later.
        if (this.pendingArticles.size() > 0) {
            articles = this.pendingArticles;
            this.pendingArticles = new ArrayList(this.pendingArticles.size());
        }
        ArrayList deferred = null;
        if (this.deferredArticles.size() > 0) {
            deferred = this.deferredArticles;
            this.deferredArticles = new ArrayList(this.deferredArticles.size());
        }

        // Check to make sure something is in the array. If so, dispatch.
        if (articles != null || deferred != null) {
            // Runs on the AWT event dispatch thread, after add or flush has returned.
            EventQueue.invokeLater(new FilterUpdateTask(this, articles, deferred, this.layout));
        }

        // Update time.
        this.lastFlushTime = System.currentTimeMillis();
    }

    @Override
    public String toString() { return super.toString(); }
}
