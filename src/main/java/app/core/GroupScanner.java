package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

/**
 * Accepts requests for updating groups from the configured news servers.
 * The updates run in separate worker threads.
 */
public class GroupScanner
    implements GroupListener {

    /** The encapsulating application context. */
    final AppContext app;

    /** The group containing the cache entries. */
    private final FileTypeRegistry store;

    /** The entry cache. */
    private final EntryCache reader;

    /** The running group download threads. */
    private final HeaderFetchJob[] workers;

    /** The set of active download groups and the listeners that waiting for them. */
    private final HashMap pending;

    /** Flag whether the services are still running. */
    private boolean running;

    /** The timer for refreshing. The timer is stopped when nothing is pending. */
    private final Timer timer;

    /** The lock for accessing {@link #scratch} and {@link #counts}. */
    private final Object resultLock;

    /** The lock for synchronizing the access to the queue. */
    private final Object queueLock;

    /** The parser for the article headers. */
    private final SegmentParser queue;

    /** A buffer for receiving entries to search. */
    private final Target scratch;

    /** An array with the counts for each type. */
    private final int[] counts;


    /**
     * Creates a new download services group construction.
     * Must be run on the event dispatcher thread.
     *
     * @param app     the application context
     */
    public GroupScanner(AppContext app) {

        // This and the later dispatch-thread checks are only enforced when assertions are enabled.
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();

        this.pending = new HashMap(16);
        this.resultLock = new Object();
        this.queueLock  = new Object();
        this.queue   = new SegmentParser();
        this.scratch = new Target();
        this.counts  = new int[5];

        this.app = app;
        this.store = app.getNavigator();
        this.reader = app.getEntryCache();

        // create the downloader for newsgroups
        final List col = app.getConfigStore().getServers();
        final int size = col.size();
        // At least one configured server is assumed. Each server gets its own worker, stored in
        // list order.
        assert (size > 0);
        this.workers = new HeaderFetchJob[size];

        int i = 0;
        for (Iterator iter=col.iterator(); iter.hasNext(); i++) {
            NewsServer cfg = (NewsServer)iter.next();
            final HeaderFetchJob worker = new HeaderFetchJob(app, this, cfg);
            app.startThread(worker, worker.getName()).start();
            this.workers[i] = worker;
        }
        this.running = true;
        // The refresh action runs every 5000 ms, that is 5 seconds, until stopIfIdle stops the
        // timer.
        this.timer = new Timer(5000, new RefreshAction(this));
        this.timer.start();
        assert (i == size) : i + " " + size;
    }


    /**
     * Checks whether the services are still running.
     *
     * @return  <code>true</code> if the services are still running,
     *          <code>false</code> if they have been stopped by {@link #stopIfIdle}
     */
    public boolean isRunning() {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();
        return this.running;
    }


    /**
     * Stops the worker threads and the timer if no registered group
     * is still pending.
     */
    final void stopIfIdle() {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();
        if (!this.running)
            return;

        boolean process = false;
        // The scan holds the instance lock, the same lock submitRequest holds. A single incomplete
        // group keeps everything running.
        synchronized (this) {
            for (Iterator iter=this.pending.keySet().iterator(); iter.hasNext(); ) {
                CacheSource cursor = (CacheSource)iter.next();
                if (!cursor.isComplete()) {
                    process = true;
                    break;
                }
            }
        }

        // check whether we have no pending updates; if we are still
        // processing something we give the background threads some
        // more time to complete the update
        if (!process) {
            // Every worker is stopped, and running is cleared so later calls return at once.
            // Nothing in this class starts the workers again.
            for (int i=0; i<workers.length; i++) {
                final HeaderFetchJob cursor = workers[i];
                cursor.stop();
            }
            this.running = false;
            this.timer.stop();
        }
    }


    /**
     * Registers a downloader for a group.
     *
     * @param group          the download group
     * @param downloader     the object to notify of completed downloads
     */
    public void registerListener(CacheSource group, ListCallback downloader) {
        // A second registration for the same group replaces the earlier listener.
        this.pending.put(group, downloader);
    }


    /**
     * Results for a group with no registered listener are dropped.
     */
    void deliverResults(ArrayList result, CacheSource group) {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();
        final ListCallback waitingList =
            (ListCallback)this.pending.get(group);
        if (waitingList != null) {
            waitingList.onItemsLoaded(result);
        }
    }


    /**
     * Completes a group of downloads. The updates and removals are
     * passed on to the event dispatcher thread.
     *
     * @param  tasks  the downloads to complete
     */
    void dispatchCompletions(final PieceTracker[] tasks) {
        // The lists are created lazily, so no task is posted to the dispatch thread when no
        // download finished.
        ArrayList updated = null;
        ArrayList removed = null;
        synchronized (this.queueLock) {
            for (int i=0; i<tasks.length; i++) {
                final PieceTracker cursor = tasks[i];
                final CacheSource group = cursor.getStore();

                // no need to process anything if the group was already closed
                if (group.isClosed())
                    continue;

                // check that we can immediately complete this task
                // if so, then pass it on to the subclass for updating the
                // group-specific user interface
                cursor.decrementLock();
                // A download completes only when its lock count reaches zero. The count is set in
                // submitRequest to one per available part per worker.
                if (!cursor.isLocked()) {
                    // Downloads with any flag set are updated. The rest are removed.
                    if (cursor.hasAnyFlag()) {
                        assert (cursor.getConsumer() != null);
                        if (updated == null)
                            updated = new ArrayList(tasks.length);
                        updated.add(cursor);
                    } else {
                        if (removed == null)
                            removed = new ArrayList(tasks.length);
                        removed.add(cursor);
                    }
                }
            }
        }

        // delegate the updates and removals to the event dispatcher thread
        if (updated != null) {
            final PieceTracker[] items = new PieceTracker[updated.size()];
            updated.toArray(items);
            // Both tasks go through invokeLater, which keeps posting order, so the update task
            // runs before the removal task.
            EventQueue.invokeLater(new ItemsUpdateTask(this, items));
        }
        if (removed != null) {
            final PieceTracker[] items = new PieceTracker[removed.size()];
            removed.toArray(items);
            EventQueue.invokeLater(new ItemsRemoveTask(this, items));
        }
    }


    /**
     * Completes updates for a thread group. This method is run on the
     * event dispatch thread, so that synchronization is simple and fast.
     *
     * @param  tasks  the tasks to process
     */
    final void completeItems(PieceTracker[] tasks) {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();
        for (int i=0; i<tasks.length; i++) {
            final PieceTracker cursor = tasks[i];
            // Only downloads in state 0 are expected here.
            assert (cursor.getState() == 0) :
                cursor.getState();

            // create the thread info from the tasks
            final int id = cursor.hashCode();
            // The status is expanded when the download covers two or more items.
            final boolean expanded = cursor.getCount() >= 2;
            final ArticleStatus task =
                new ArticleStatus(id,
                                  cursor.getErrorMessage(),
                                  cursor.getDescriptor(),
                                  cursor.getSize(),
                                  expanded,
                                  false, false,
                                  cursor.firstListener());
            task.copyFrom(cursor);

            // update this info with the group-specific state
            task.applyCheck(this.store);
            task.applyUpdate(this.store);
            // The status must be attached before notifyGroups, which reads it back through
            // getConsumer.
            cursor.setConsumer(task);
        }

        // dispatch the processed threads to the affected groups
        notifyGroups(tasks);
    }


    /**
     * Notifies all group listeners for the processed tasks.
     * This method is run on the event dispatch thread.
     *
     * @param  tasks  the tasks to process
     */
    final void notifyGroups(PieceTracker[] tasks) {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();
        final HashMap lists = new HashMap(16);

        // collect the updates and sort them by groups
        for (int i=0; i<tasks.length; i++) {
            final PieceTracker cursor = tasks[i];
            assert (!cursor.isLocked());
            final ArticleStatus task = cursor.getConsumer();
            task.setLoadState(cursor.getState());

            assert (task != null);
            final CacheSource group = cursor.getStore();
            // Statuses are grouped per group, so each listener receives one list per batch.
            ArrayList groupList = (ArrayList)lists.get(group);
            if (groupList == null) {
                groupList = new ArrayList(tasks.length);
                lists.put(group, groupList);
            }
            groupList.add(task);
        }

        // notify the appropriate listeners for the groups
        for (Iterator iter=lists.keySet().iterator(); iter.hasNext(); ) {
            final CacheSource group = (CacheSource)iter.next();
            final ArrayList result = (ArrayList)lists.get(group);
            deliverResults(result, group);
        }
    }


    /**
     * Puts a downloader into the work queue of each worker.
     *
     * @param download      the downloader to process
     */
    public void submitRequest(PieceTracker download) {

        // The lock count and the group's pending count are set before any worker gets the
        // download, so no worker can report against an unset count.
        synchronized (this) {
            final CacheSource group = download.getStore();

            // update the pending count of the group before creating the tasks
            final int avail = download.countAvailableThirds();
            assert (avail > 0) : avail;
            // For example, 2 available parts and 3 servers give 6, so the download completes only
            // after all 6 reports.
            final int expected = avail * this.workers.length;
            download.setLockCount(expected);
            group.addPending(expected);

            // add this to each worker's queue
            for (int i=0; i<this.workers.length; i++) {
                final HeaderFetchJob cursor = this.workers[i];
                cursor.submit(download);
            }
        }
    }


    /**
     * @see GroupListener#finishGroup(CacheSource)
     */
    public void finishGroup(CacheSource group) {
        // Unlike failGroup, this only marks the group and posts nothing to the dispatch thread.
        group.markFinished();
    }


    /**
     * @see GroupListener#failGroup(CacheSource, Throwable)
     */
    public void failGroup(CacheSource group, Throwable error) {
        group.markFinished();
        // The error is reported on the dispatch thread, after the group is marked finished.
        EventQueue.invokeLater(new GroupErrorNotifyTask(this, group, error));
    }


    /**
     * Creates the status for a downloaded article header, unless the
     * downloader already has one.
     *
     * @param  downloader  the downloader associated with the result
     * @param  result      the article header of the result
     *
     * @return  the new status, or <code>null</code> if the downloader
     *          already has one
     *
     * @throws IOException       in case of communication errors
     */
    ArticleStatus prepareRequest(PieceTracker downloader, ArticleHeader result) throws IOException {

        // check under the lock that the downloader is still active
        synchronized (this.resultLock) {
            // scratch and counts are shared, so all of this runs under resultLock. Only the first
            // result for a downloader creates a status; later ones get null.
            if (downloader.getConsumer() != null)
                return null;

            // parse the cache group name to populate the header and set its load state;
            // then retrieve the existing entry from the group to complete
            this.queue.rewriteWithLimit(result, this.scratch, downloader.getCount());

            // The entry is written from the scratch target filled by the rewrite above, so the
            // order of these calls matters.
            this.reader.writeEntry(result, this.scratch);
            final int type = EntryCache.computeKey(result, this.scratch, this.counts);

            // load the cached entry for this result
            final ArticleStatus task =
                this.reader.readEntry(result, this.scratch,
                                      downloader.firstListener(), type);
            task.copyFrom(downloader);

            // Setting the consumer while still holding the lock makes the check above see it for
            // any later result.
            downloader.setConsumer(task);
            return task;
        }
    }

} // class GroupScanner
