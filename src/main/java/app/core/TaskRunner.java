package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.Timer;

/**
 * This class groups all activities that happen during a downloading
 * operation and is responsible for starting and stopping tasks and
 * showing their progress.
 */
public class TaskRunner implements Icons {

    final AppContext context;

    // the panel used to show the progress
    private final ArticleTabPanel sink;

    // the creator for article processors of individual downloads
    private final PanelFactory scheduler;
    
    // the tasks currently running
    private final ArrayList activeTasks = new ArrayList(64);

    // the article processors that must be flushed after the run
    private final ArrayList cleanups = new ArrayList(16);

    // Throwable object of the first failed task
    private Throwable failure = null;

    // an external object to notify about the success or failure
    // of the operation
    private ResultCallback callback = null;

    // completed and total values for progress bar
    private int completed = 0;
    private int total = 0;
    
    // reusable objects to avoid creating for every matched range
    final Segment scratch = new Segment();
    private final Segment buffer = new Segment();

    private Newsgroup session = null;

    // a timer for updating the progress indicator
    private final Timer progressTimer;

    // set whenever a task reports progress
    boolean progressed = false;

    static int nextId = 0;

    // set to false when an operation starts and back to true when it
    // is cancelled. It is true while no operation was started.
    boolean stopped = true;

    // uses the default factory for article processors
    public TaskRunner(AppContext context, ArticleTabPanel sink) {
        this(context, sink, null);
    }

    // a null factory selects the default one
    TaskRunner(AppContext context,
               ArticleTabPanel scheduler,
               PanelFactory factory) {
        this.context = context;
        this.sink = scheduler;
        // Uses the field sink, which the previous line already set. Swapping the two lines would
        // pass null to ContextFactory.
        this.scheduler = factory != null ? factory : new ContextFactory(sink);
        
        // Fires every second while a run is active. It is stopped in finish.
        progressTimer = new Timer(1000, new ActionHandler(this));
    }

    // called to see if a download operation is in progress.
    public boolean hasRunning() {
        assert EventQueue.isDispatchThread();
        return activeTasks.size() > 0;
    }

    /**
     * If there is an active download session, this method returns
     * the Newsgroup instance that started the operation.
     */
    public Newsgroup getSession() {
        return session;
    }

    // applies the given options to the article tables and, if asked,
    // refreshes the history and its lists.
    public void applySettings(DownloadOptions options, boolean refresh) throws IOException {
        NzbTabbedPane nzbTabs = context.getTabbedPane();
        
        nzbTabs.getDownloadsPanel().refresh();

        AcceptedArticlesTable acceptedTable = sink.getAcceptedPanel();
        RejectedArticlesTable rejectedTable = sink.getRejectedPanel();

        // apply.
        boolean needsRefresh = false;
        // A filter reset takes precedence over enabling or disabling. Only one of the three is
        // applied.
        if (options.isFilterReset()) {
            acceptedTable.resetFilter();
            rejectedTable.resetFilter();
            needsRefresh = true;
        }
        
        else if (options.isFilterEnabled()) {
            acceptedTable.setFilterEnabled(true);
            rejectedTable.setFilterEnabled(true);
            needsRefresh = true;
        }
        else if (options.isFilterDisabled()) {
            acceptedTable.setFilterEnabled(false);
            rejectedTable.setFilterEnabled(false);
            needsRefresh = true;
        }

        // The history is reloaded only when the caller asks for it, a filter changed and no tab is
        // downloading.
        if (refresh && needsRefresh && !nzbTabs.isAnyDownloading()) {
            // first, update the history cache
            EntryCache entryCache = context.getEntryCache();
            entryCache.reload();
            ArticleStatus[] entries = entryCache.snapshot();
            
            // then pass the entries to the update checker
            if (entries.length > 0) {
                StorageManager updateChecker = context.getStorageManager();
                updateChecker.removeRecords(entries);
            }
            else
                context.getStorageManager().clear();
            
            // finally update visible lists
            if (entries.length == 0) {
                entryCache.getKeyCodec().clear();
            }
            else {
                HashSet categories = new HashSet(entries.length);
                
                // consecutive entries of the same category are added
                // only once to reduce the number of add() calls
                Rating lastCategory = null;
                for (ArticleStatus status : entries) {
                    Rating category = status.getCategory();
                    // Only consecutive duplicates are skipped here. The set removes the rest.
                    if (category != lastCategory) {
                        categories.add(category);
                        lastCategory = category;
                    }
                }
                
                ResultCache hModel = entryCache.getKeyCodec();
                hModel.retainEntries(categories);
            }
        }
    }

    /**
     * Starts a download operation. This is the common point where
     * downloads are launched. All data objects necessary for this method
     * must be passed in either directly or through other objects arguments.
     */
    public void start(NewsServer server,
                      Newsgroup group,
                      TaskProgress counts,
                      CacheKey statusManager,
                      DownloadOptions options,
                      ResultCallback callback) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        assert !hasRunning();

        this.callback = callback;

        // newsgroup reference of the running operation
        session = group;

        failure = null;
        total = 0;
        completed = 0;
        // Must be cleared before any task starts, or cancelAll would return early and leave the
        // new tasks running.
        stopped = false;
        
        // create and start the tasks for the server; their progress
        // is added to completed by calling reportProgress
        int initialTotal = scheduleTasks(server, group, counts, statusManager, options,
                                         options.getRanges());
        total += initialTotal;

        // start the multiplexed servers as well
        NewsServer[] multiplexes = pruneDependencies(server);
        if (multiplexes != null)
            for (int i = multiplexes.length-1; i >= 0; i--) {
                NewsServer mpServer = multiplexes[i];
                MultiplexTask mpTask = new MultiplexTask(this, mpServer, group, counts, options);
                startTask(mpTask);
                // Each multiplexed server is credited with the same total as the main server. With
                // 500 articles and two multiplexed servers, total is 1500.
                total += initialTotal;
            }

        progressTimer.start();
    }

    /**
     * Creates and starts the tasks necessary to fetch the given ranges of
     * articles from a server. This method must be called from the EDT.
     *
     * @return The total length of the ranges handed to the tasks.
     * This number is used to populate the total value for progress
     * indicator. If there are no downloads, it returns 0.
     */
    int scheduleTasks(NewsServer server,
                      Newsgroup group,
                      TaskProgress counts,
                      CacheKey statusManager,
                      DownloadOptions options,
                      RangeMap toDownloadRanges) {
        assert EventQueue.isDispatchThread();
        ArticleProcessor outputManager = scheduler.create(context, server, group);
        cleanups.add(outputManager);

        long size = counts.getCount();

        // a set for each operation type
        // an operation will start when its set changes from null to non-null
        RangeMap mLinesRanges = null;
        RangeMap mNzbRanges = null;
        RangeMap exLinesRanges = null;
        RangeMap exNzbRanges = null;
        RangeMap optimisticRanges = null;
        RangeMap gaps = statusManager.snapshot();
        assert toDownloadRanges.getEmptyValue() == -987654321 :
            toDownloadRanges.getEmptyValue();
        assert gaps.getEmptyValue() == -123456789 :
            gaps.getEmptyValue();
        int optimisticDaysLimit = context.getFilterManager().getCacheValidityPeriod();

        // start flags. each one is set when its task gets
        // a range to work on
        boolean startMatch = false;
        boolean startSearch = false;
        boolean startScanEx = false;
        boolean startSearchEx = false;
        boolean startScanOp = false;
        // Optimistic handling applies only when the cache validity period is below 10000 days; a
        // period of 10000 or more sends every dated segment to the exact tasks.
        boolean hasOptimistic = optimisticDaysLimit < 10000;

        // a non-empty acm query selects the search tasks instead of
        // the scan tasks
        boolean canAcm = !TextUtils.isEmpty(options.getAcmQuery());

        Segment range = null;
        // The shared scratch segments are refilled by every next() call and reused across runs, so
        // their contents are valid only until the following call. This is kept to the EDT by the
        // assert above.
        Segment rangeSegment = scratch;
        Segment lastStatus = buffer;

        toDownloadRanges.setFilter(new TwoValueFilter());

        int toDownload = 0;
        while (toDownloadRanges.hasNext()) {
            toDownloadRanges.next(rangeSegment);
            assert rangeSegment.getFlags() == 1;

            // walk the status segments inside this range
            long status = rangeSegment.getStart();
            long end = rangeSegment.getEnd();
            // Limits the walk over gaps to the current range, so each status segment is split at
            // the range borders.
            gaps.setRange(status, end, true);
            while (gaps.hasNext()) {
                gaps.next(lastStatus);
                int flags = lastStatus.getFlags();
                // A segment carrying the empty value of gaps has no recorded status, so it goes to
                // the match path (search with an acm query, lines otherwise). Any other flags
                // value is read as a day number.
                if (flags == -123456789) {
                    if (canAcm) {
                        if (mNzbRanges == null) {
                            mNzbRanges =
                                new RangeMap(16, -987654321);
                            startSearch = true;
                            startMatch = true;
                        }
                        mNzbRanges.put(lastStatus.getStart(),
                                       lastStatus.getEnd(), 2);

                    } else {
                        if (mLinesRanges == null) {
                            mLinesRanges =
                                new RangeMap(16, -987654321);
                            startMatch = true;
                        }
                        mLinesRanges.put(lastStatus.getStart(),
                                         lastStatus.getEnd(), 2);
                    }

                } else {
                    int articleDate = (int) flags;
                    int daysOld = DayCounter.today() - articleDate;
                    // With a limit of 30, an article dated 45 days before today is 45 days old and
                    // takes the optimistic path; one 10 days old takes the exact path.
                    if (hasOptimistic && daysOld >= optimisticDaysLimit) {
                        if (optimisticRanges == null) {
                            optimisticRanges = new RangeMap(16, -987654321);
                            startScanOp = true;
                            startMatch = true;
                            // The first optimistic range also starts the exact scan or search
                            // task, because the LinesRecorder below is built on that worker. The
                            // asserts in the startScanOp block rely on this even when
                            // exLinesRanges or exNzbRanges stays null.
                            startScanEx = !canAcm;
                            startSearchEx = canAcm;
                            startSearch = canAcm;
                        }
                        optimisticRanges.put(lastStatus.getStart(),
                                             lastStatus.getEnd(), 2);

                    } else {
                        if (canAcm) {
                            if (exNzbRanges == null) {
                                exNzbRanges = new RangeMap(16, -987654321);
                                startMatch = true;
                                startSearch = true;
                                startSearchEx = true;
                            }
                            exNzbRanges.put(lastStatus.getStart(),
                                            lastStatus.getEnd(), 1);

                        } else {
                            if (exLinesRanges == null) {
                                exLinesRanges =
                                    new RangeMap(16, -987654321);
                                startMatch = true;
                                startScanEx = true;
                            }
                            exLinesRanges.put(lastStatus.getStart(),
                                              lastStatus.getEnd(), 1);
                        }
                    }
                }
                
                // Counts every status segment inside the requested ranges, whichever task gets it.
                // The sum becomes the progress total for this server.
                toDownload += lastStatus.getLength();
            }
        }
        
        MatchSink mData = null;
        SearchResultView mNzbResults = null;
        ScanTask exLinesWorker = null;
        SearchTask exNzbWorker = null;

        // These blocks must run in this order. MatchSink feeds every later task, SearchResultView
        // feeds SearchTask, and the scan or search worker is the base of LinesRecorder. A task
        // whose range map is still null starts without submitted ranges.
        if (startMatch) {
            mData = new MatchSink(context, this, server, group,
                                  counts, statusManager, outputManager);
            startTaskWithData(mData, mLinesRanges);
        }

        if (startSearch) {
            assert mData != null;
            mNzbResults =
                new SearchResultView(context, this, server, group,
                                   counts, statusManager, mData,
                                   options.getAcmMode(),
                                   options.getAcmQuery(),
                                   options.getAcmOptions());
            startTaskWithData(mNzbResults, mNzbRanges);
        }

        if (startScanEx) {
            assert mData != null;
            exLinesWorker = new ScanTask(context, this, server, group,
                                         size, outputManager, mData);
            startTaskWithData(exLinesWorker, exLinesRanges);
        }

        if (startSearchEx) {
            assert mNzbResults != null;
            assert mData != null;
            exNzbWorker = new SearchTask(context, this, server, group,
                                         size, outputManager,
                                         mNzbResults, mData,
                                         options.getAcmMode(),
                                         options.getAcmQuery(),
                                         options.getAcmOptions());
            startTaskWithData(exNzbWorker, exNzbRanges);
        }

        if (startScanOp) {
            ReaderWorker baseWorker;
            if (canAcm) {
                assert exNzbWorker != null;
                baseWorker = exNzbWorker;
            } else {
                assert exLinesWorker != null;
                baseWorker = exLinesWorker;
            }
            LinesRecorder optReader = new LinesRecorder(context, this, server,
                                                        group, counts, statusManager,
                                                        baseWorker);
            startTaskWithData(optReader, optimisticRanges);
        }
        
        return toDownload;
    }

    public void cancelAll() {
        assert EventQueue.isDispatchThread();

        // Makes repeated calls harmless. Before the first start and after a cancel, this does
        // nothing.
        if (stopped)
            return;

        stopped = true;

        ArrayList tasks = activeTasks;

        // interrupt the thread of each running task
        for (int i = tasks.size()-1; i >= 0; i--) {
            Named task = (Named) tasks.get(i);
            // A null thread for a task name is skipped.
            Thread t = context.startTask(task.getName());
            if (t != null)
                t.interrupt();
        }
    }

    public void reportProgress(Named task, int progress) {
        assert EventQueue.isDispatchThread();
        assert progress > 0 : progress;

        completed += progress;

        assert completed <= total : completed + " " + total;

        progressed = true;
        // Once the combined total is reached, the tasks still running are interrupted. finish runs
        // after the last of them reports done or failed.
        if (completed >= total) {
            notifyProgress();
            cancelAll();
        }
    }

    final void notifyProgress() {
        if (sink != null)
            sink.setProgress(completed, total);
    }

    public void onTaskDone(Named task) {
        assert EventQueue.isDispatchThread();
        assert activeTasks.size() > 0;

        removeTask(task);

        if (activeTasks.size() == 0)
            finish();
    }

    public void onTaskFailed(Named task, Throwable e) {
        assert EventQueue.isDispatchThread();
        assert activeTasks.size() > 0;
        // An interruption caused by cancelAll must not be reported as a failure.
        assert !(e instanceof InterruptedException) : e;

        // only record the first failure
        if (failure == null)
            failure = e;

        // Any other task still running is cancelled after a failure. The result is reported only
        // when the last one is removed.
        removeTask(task);
        if (activeTasks.size() == 0)
            finish();
        else
            cancelAll();
    }

    private void removeTask(Named task) {

        ArrayList tasks = activeTasks;
        for (int i = tasks.size()-1; i >= 0; i--)
            if ((Named) tasks.get(i) == task) {
                tasks.remove(i);
                break;
            }
    }

    private void finish() {
        // flush the processors first
        ArrayList resources = cleanups;
        // Processors are flushed in reverse order of creation. An I/O error is kept only if no
        // task failed earlier.
        for (int i = resources.size()-1; i >= 0; i--) {
            ArticleProcessor processor = (ArticleProcessor) resources.get(i);
            try {
                processor.flush();
            } catch (IOException ioe) {
                if (failure == null)
                    failure = ioe;
            }
        }
        // Cleared so the next run does not flush these processors again.
        resources.clear();

        // notify controller of the result
        if (callback != null)
            if (failure != null)
                callback.onError(failure);
            else {
                // On success the callback receives the number of completed articles.
                callback.onResult(new Integer(completed));
            }

        progressTimer.stop();
    }

    private void startTask(Named task) {
        startTaskWithData(task, (RangeMap) null);
    }

    private void startTaskWithData(Named task, RangeMap toDownload) {

        // set task data if it supports
        if (toDownload != null && task instanceof RangeTask)
            ((RangeTask) task).submit(toDownload);

        // Added before the thread starts, so hasRunning is true at once and onTaskDone can always
        // find the task.
        activeTasks.add(task);

        Thread thread = context.startThread(task, task.getName());
        // ReaderWorker threads run at minimum priority.
        if (task instanceof ReaderWorker)
            thread.setPriority(Thread.MIN_PRIORITY);

        thread.start();
    }

    /**
     * Returns the multiplexed servers of the given server, leaving out
     * those with its index, those removed from the configuration and
     * duplicates of the same index.
     */
    private NewsServer[] pruneDependencies(NewsServer server) {
        NewsServer[] ret = server.getMultiplexedServers();
        if (ret != null) {
            ArrayList valid = new ArrayList(ret.length);
            int serverIndex = server.getIndex();

            // add all servers w/out the same index as this one
            // and not removed from the configuration
            ServerList conf = context.getConfigStore();

            for (int i = ret.length-1; i >= 0; i--) {
                NewsServer dependant = ret[i];
                if (dependant.getIndex() != serverIndex
                    && !conf.hasRemovedServer(dependant.getId()))
                    valid.add(dependant);
            }

            // keep only one server for each index
            if (valid.size() > 0) {
                // After sorting by index, equal indices are adjacent. Removing from the end keeps
                // the first server of each index.
                Collections.sort(valid, new ServerIndexComparator(this));
                for (int i = valid.size()-1; i > 0; i--)
                    if (((NewsServer) valid.get(i)).getIndex()
                        == ((NewsServer) valid.get(i-1)).getIndex())
                        valid.remove(i);
            }

            // and now: the return value
            // 1. null if no servers are left
            // 2. the original value, if nothing is changed
            // 3. a new array otherwise
            if (valid.size() == 0)
                ret = null;

            else if (valid.size() != ret.length) {
                ret = new NewsServer[valid.size()];
                valid.toArray(ret);
            }
        }
        return ret;
    }
}
