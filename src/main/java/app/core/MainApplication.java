/*
 * Creates and holds the application's long-lived services and hands them out through accessor
 * overrides. The constructor takes the data-directory lock file, loads configuration, creates the
 * services in dependency order, starts the job queue thread, builds the user interface and
 * registers a JVM shutdown hook. Threads made by startThread belong to one thread group, so
 * shutdown2 can enumerate and stop them. shutdown2 runs once, guarded by shutdownLock: it flushes
 * state, stops threads and servers, clears cache stores and releases the lock file. isShuttingDown
 * and restart both lead into it.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Represents the application instance. Most of the application's services
 * are created by and kept in this class.
 * 
 * <p>To other classes, this class serves a context in which they operate:
 * they use it to access the services that {@code MainApplication} exposes.</p>
 */
public class MainApplication extends AppManagerAdapter 
    implements Icons {

    // Top-level containers
    protected final ArrayList entries = new ArrayList(4);
    
    // Top-level panels
    protected final NzbTabbedPane groupList;

    /**
     * Created on first use by getMenuBar.
     */
    protected MainMenuBar menuBar = null;
    protected final TransferMeter taskQueue;
    protected final LockFile fileLock;
    protected final GroupRegistry serverCache;
    protected final ChangeSession sessionManager;
    protected final ServerList sessionStore;
    protected final Settings2 connections;
    protected final ConfigStore settings2;
    protected final SessionConfig preferences;
    protected final StorageManager scheduler;
    private final CharsetRegistry cache;
    protected final RateLimiter monitor;
    protected final JobQueue updater;
    private FeedFetcher feedFetcher = null;
    private final ArticlePartFormatter tasks;
    private final CacheManager queue; 
    private final EntryCache history;
    private final RuntimeConfig appContext;
    private final Settings options;
    private KeyValueStore log = null;
    /**
     * Feeds nextId; each call takes the current value and advances it by one.
     */
    private int idCounter = 0;
    private final FileTypeRegistry poolManager;
    private final NzbDownloadManager statusBar;
    
    // list of open result sources
    private final ArrayList linkList = new ArrayList(4);
    /**
     * Guards linkList, which loadState appends to and shutdown2 iterates while clearing each
     * store.
     */
    private final Object linkLock = new Object();
    
    // set to true if application is shutting down
    private boolean shuttingDown = false;
    /**
     * Together with shuttingDown, this lets shutdown2 run its sequence at most once, even when it
     * is called from several threads.
     */
    private Object shutdownLock = new Object();
        
    /**
     * Constructs new application instance.
     */
    public MainApplication(RuntimeConfig appContext, BundleLoader messages, 
        Settings options) throws IOException {
        // The base class receives the message bundle and the data directory that getDataDir
        // returns below.
        super(messages, options.getDataDir());
        this.appContext = appContext;
        this.options = options;
        
        // The main lock file
        fileLock = new LockFile(new File(getDataDir(), ".lock"));

        // The configuration read with loadConfig(16) feeds the session preferences. A second read
        // with loadConfig(1), after the cleanup below, feeds the connection settings.
        settings2 = new ConfigStore(this);
        IniConfig settings = settings2.loadConfig(16);
        preferences = new SessionConfig(this);
        preferences.load(settings);
        boolean versionUpgraded = preferences.isLoaded();
        // When the preferences report isLoaded, the matching .ini files are deleted from the data
        // directory and from each subdirectory accepted by the server prefix filter, before the
        // second configuration read.
        if (versionUpgraded) {
            // Remove .ini files from the data directory and from the
            // server directories inside it
            FilenameFilter filter = new SuffixFilter(".ini", true);
            File dir = getDataDir();
            deleteFiles(dir, filter);

            File[] serverDirs = dir.listFiles(new PrefixFilter("server", true));
            for (int i = serverDirs.length - 1; i >= 0; --i) {
                if (serverDirs[i].isDirectory())
                    deleteFiles(serverDirs[i], filter);
            }
        }

        settings = settings2.loadConfig(1);
        connections = new Settings2(this);
        connections.load(settings);
        poolManager = new FileTypeRegistry(this);
        tasks = new ArticlePartFormatter(messages);
        cache = new CharsetRegistry(messages);
        serverCache = new GroupRegistry(this);

        // init must run before its encodings are passed to the charset registry on the next line.
        serverCache.init();
        cache.setEncodings(serverCache.getEncodings());
        // Servers are loaded before the ChangeSession is created and started.
        sessionStore = new ServerList(this);
        sessionStore.loadServers();
        sessionManager = new ChangeSession(this);
        sessionManager.start();
        queue = new CacheManager(this); 

        // Reset the restriction state if it is unrestricted, or if the 
        // stored version is older than 2.0.0
        int major = preferences.getRestrictionMode();
        // The three stored restriction values are treated as the major, minor and micro parts of a
        // version and compared with a non-final 2.0.0 through encodeVersion. For example, 1.9.5
        // final encodes to 0x01090005, below 0x02000100, so openize becomes true; when licensed is
        // true the comparison is skipped.
        int minor = preferences.getRestrictionLevel();
        int micro = preferences.getRestrictionCount();
        boolean hashes = preferences.isHeadersEnabled();
        boolean licensed = preferences.isUnrestricted();
        boolean openize = false;
        if (!licensed) {
            int appVersion = encodeVersion(major, minor, micro, hashes);
            int maxVersion = encodeVersion(2, 0, 0, false);                         
            openize = appVersion < maxVersion;
        }
        // Both cases rewrite the stored values to mode 0x02, level 0 and count 0, with headers
        // disabled. Only the unlicensed case also extends the end time and disables articles.
        // flushState then persists the result.
        if (licensed || openize) {
            preferences.setRestrictionMode(0x02);
            preferences.setRestrictionLevel(0x00);
            preferences.setRestrictionCount(0x00);
            preferences.setHeadersEnabled(false);                        
            if (!licensed && openize) {                        
                // Grant at least ten more days from now
                long currTime = now();
                // Ten days is 864,000,000 ms. An end time three days away is moved to now plus ten
                // days, while one twenty days away is kept.
                long tenDays = 10L * 24L * 3600L * 1000L;
                if (preferences.getEndTime() - currTime < tenDays)
                    preferences.setEndTime(currTime + tenDays);
                preferences.setArticlesEnabled(false);
            }
            preferences.flushState();
        }

        taskQueue = new TransferMeter(true);
        scheduler = new StorageManager(this);
        monitor = new RateLimiter(this);
        updater = new JobQueue(this);
        // startThread only creates the thread inside the application's thread group, so start is
        // called explicitly here.
        startThread(updater, updater.getName()).start();
        
        statusBar = new NzbDownloadManager(this);
        statusBar.refreshAll();
                
        history = new EntryCache(this);

        // User interface
        groupList = new NzbTabbedPane(this, settings);

        // Shutdown hook that runs when the virtual machine terminates
        WorkerThread shutdownHook = new WorkerThread(this);
        // The hook is a WorkerThread given this instance; the JVM runs it when it terminates.
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }
    
    /**
     * Returns the key/value store, creating it on first use.
     *
     * @throws AppException
     * @throws ConfigException
     */
    protected KeyValueStore getLog() throws AppException, ConfigException {
        // Created on the first call and cached for later calls.
        if (log == null)
            log = LogFactory.create();
        return log;
    }

    /**
     * Deletes the files (not directories) in the specified directory for 
     * which the specified filter returns true.
     * 
     * @param dir a directory whose files are deleted.
     * @param filter filter to use for deciding which files to delete.
     */
    private static void deleteFiles(File dir, FilenameFilter filter) {
        // The isDirectory check guards listFiles, which returns null for a path that is not a
        // directory. Subdirectories that pass the filter are skipped by the isFile test.
        if (dir.isDirectory()) {
            File[] list = dir.listFiles(filter);    
            for (int i = list.length - 1; i >= 0; --i) {
                if (list[i].isFile())
                    list[i].delete();
            }
        }        
    }

    // Helper method that returns current time in milliseconds
    private long now() {
        return System.currentTimeMillis();
    }
    
    /**
     * Used to generate unique thread names.
     */    
    private String nextId() {
        // Produces BL0, BL1 and so on, used as names for URL-browsing threads.
        return "BL" + Integer.toString(idCounter++);
    }
    
    // Composes the version parts into one 32-bit integer (a non-final
    // version adds 256)
    private static int encodeVersion(int major, int minor, int micro, 
        boolean isFinal) {
        // Each part has its own byte: major in bits 24 to 31, minor in 16 to 23, the non-final
        // flag as 256, and micro in the low byte. Comparisons order correctly only while micro
        // stays below 256. Example: 2.0.0 non-final gives 33554432 + 256 = 33554688.
        return (major << 24) + (minor << 16) + (isFinal ? 0 : (1 << 8)) + micro;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NzbTabbedPane getTabbedPane() {
        return groupList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NzbDownloadManager getDownloadManager() {
        return statusBar;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public ChangeSession getSerializer() {
        return sessionManager;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public ServerList getConfigStore() {
        return sessionStore;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public MainMenuBar getMenuBar() {
        // The menu bar is created on the first call and cached.
        if (menuBar == null)
            menuBar = new MainMenuBar(this);
        return menuBar;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public File getFeedFile(NewsServer agent) {
        // The group list file is named newsgrouplist and sits inside the server's own directory.
        return new File(getServerDirOf(agent), "newsgrouplist"); 
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public TransferMeter getStatistics() {
        return taskQueue;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public boolean isNetworkAvailable() {
        try { 
            // A key that verifies without throwing makes this method return false. Otherwise the
            // result depends on the articles flag and the stored end time.
            LicenseVerifier.verify(preferences.getLicenseKey()); 
            return false;
        } 
        catch (CodedException ex) {
            // Once the articles flag is set, this returns true without checking the clock. When
            // the end time has passed, the flag is set and persisted, so later calls take this
            // early return.
            if (preferences.isArticlesEnabled())
                return true;
            long endTime = preferences.getEndTime();
            boolean retVal = System.currentTimeMillis() > endTime;
            if (retVal && !preferences.isArticlesEnabled()) {
                preferences.setArticlesEnabled(retVal);
                preferences.flushState();
            }
            return retVal; 
        }
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public GroupRegistry getExecutor() {
        return serverCache;
    }    

    /**
     * {@inheritDoc}
     */    
    @Override
    public Settings2 getFilterManager() {
        return connections;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public ConfigStore getIconCache() {
        return settings2;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public SessionConfig getUiState() {
        return preferences;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public RateLimiter getRateLimiter() {
        return monitor;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public JobQueue getJobQueue() {
        return updater;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public CharsetRegistry getCharsetRegistry() {
        return cache;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public ArticlePartFormatter getArticlePartFormatter() {
        return tasks;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public StorageManager getStorageManager() {
        return scheduler;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public FeedFetcher getFeedFetcher() {
        if (feedFetcher == null) {
            // The fetcher thread is started only on the first call; later calls return the same
            // instance.
            feedFetcher = new FeedFetcher(this);
            startThread(feedFetcher, feedFetcher.getName()).start();
        }
        return feedFetcher; 
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public CacheManager getCacheManager() {
        return queue;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public EntryCache getEntryCache() {
        return history;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public RuntimeConfig getRuntimeConfig() {
        return appContext;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public FileTypeRegistry getNavigator() {
        return poolManager;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public CacheStore loadState() throws IOException {
        CacheStore session = null;
        synchronized (linkLock) {
            // Reuses the most recently added store until it reports isOverLimit, then appends a
            // new one; with an empty list, a new store is created. Stores are only added here and
            // are cleared in shutdown2 without being removed from the list.
            if (linkList.size() > 0) 
                session = (CacheStore)linkList.get(linkList.size() - 1);
            if (session == null || session.isOverLimit()) {
                session = new CacheStore(this);
                linkList.add(session);
            }
        }
        return session;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public Settings getResources() {
        return options;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public Thread startThread(Runnable runnable, String name) {
        // The thread is created in the inherited threadGroup but not started, so callers must call
        // start. Membership in that group is what lets shutdown2 find and stop it.
        return new Thread(threadGroup, runnable, name);
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public void shutdown() {
        // Saves the file type registry, then calls onStartup on the tabbed pane.
        poolManager.save();
        groupList.onStartup();
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public boolean isShuttingDown() {        
        // The exit confirmation appears only while downloads are active. Answering No returns
        // false without starting the shutdown sequence.
        if (statusBar.getEventHandler().isDownloading()) {
            final LocaleProperties msg = getBundles().getBundle("/bundles/zenrero");
            boolean ok = JOptionPane.showConfirmDialog(
                this.groupList, 
                msg.lookup("main.message.confirm_exit.message"),
                msg.lookup("main.message.confirm_exit.title"),
                JOptionPane.YES_NO_OPTION
            ) == JOptionPane.YES_OPTION;
            if (!ok)
                return false;
        }
        shutdown2();
        return true;
    }
    
    // Runs the shutdown sequence once; later calls return immediately.
    final void shutdown2() {
        synchronized (shutdownLock) {
            // The flag is checked and set inside the lock, so a second caller returns here while
            // the first one carries on outside the lock.
            if (shuttingDown)
                return;
            shuttingDown = true;
        }
        
        // The tabs are updated and configuration is flushed before any thread is stopped.
        getTabbedPane().updateTabs();
        settings2.flushAll();
        getTabbedPane().resetArticleStates();
        
        // Stop all active threads
        int activeCount = threadGroup.activeCount();
        // The array is sized from activeCount and then filled by enumerate.
        Thread[] threadList = new Thread[activeCount];
        threadGroup.enumerate(threadList);
        for (int i = 0 ; i < activeCount ; ++i) {
            stopThread(threadList[i]);
        }

        // Perform any necessary cleanup
        sessionStore.stopAllServers(); 
        // Storage and cache cleanup run after the worker threads and servers have been stopped.
        scheduler.flushStores(); 
        queue.shutdown(); 
        queue.reconcileDisk();

        // Close all ResultSource instances
        synchronized (linkLock) {
            // Each store is cleared but stays in the list.
            Iterator iter = linkList.iterator();
            while (iter.hasNext()) {
                CacheStore session = (CacheStore)iter.next();
                session.clear();
            }
        }

        // Delete the directories of removed servers
        ArrayList agents = sessionStore.getRemovedServers(); 
        // Directories of servers removed during the session are deleted recursively only here, at
        // shutdown.
        if (agents != null) {
            for (int i = agents.size() - 1; i >= 0; --i) {
                File dir = getServerDirOf((NewsServer)agents.get(i));
                FileUtils.deleteRecursively(dir);
            }
        }

        // Release the lock file
        fileLock.unlockAndDelete();
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public void restart() {
        // With a verified key, nothing happens. Otherwise the evaluation dialog is shown modally
        // over the tabbed pane.
        try { 
            LicenseVerifier.verify(preferences.getLicenseKey()); 
            return;
        } 
        catch (CodedException ex) { }

        boolean exiting = isNetworkAvailable();
        EvalDialog window = new EvalDialog(this);
        FilterDialog modal = new FilterDialog(window);
        // The button label key is the exit menu item when the evaluation period has already ended,
        // and the evaluation button otherwise.
        modal.init(
            getBundles().getBundle("/bundles/zenrero"), 
            exiting ? "main.menu.file.exit" : "dialog.eval.button.eval"
        );
        modal.show(getTabbedPane());
        // The check is repeated after the dialog closes, so any change made while it was open is
        // taken into account. The return value of isShuttingDown is not checked before System.exit
        // runs.
        if (exiting && isNetworkAvailable()) {
            this.isShuttingDown();
            System.exit(0);
        }
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public void registerListener(String url, ResultCallback caller) {
        try {
            // Constructing a URL only validates the text. A malformed one is reported to the
            // caller through SystemUtils.postError, and no thread is started.
            new URL(url);
            startThread(new BrowseUrlTask(this, url, caller), nextId()).start();
        } 
        catch (MalformedURLException ex) {
            SystemUtils.postError(caller, ex);
        }                      
    }

    boolean browseUrl(String url) {
        try {
            // java.awt.Desktop is reached through reflection, so this class also runs where that
            // class is absent. Any exception, including a missing class or an invalid URI, makes
            // the method return false.
            Class clazz = Class.forName("java.awt.Desktop");
            boolean supported = (Boolean)clazz
                .getMethod("isDesktopSupported", new Class[0])
                .invoke(null, new Object[0]);
            if (!supported)
                return false;
            Object desktop = clazz
                .getMethod("getDesktop", new Class[0])
                .invoke(null, new Object[0]);
            clazz
                .getMethod("browse", new Class[] { URI.class })
                .invoke(desktop, new Object[] { new URI(url) });
            return true;
        }
        catch (Exception ignore) {
            return false;
        }
    }    
    
}
