/*
 * Supplies application directories, thread helpers and null or fixed defaults for the AppContext
 * services. Directories resolve lazily: the data folder falls back to zenrero under the working
 * directory, and the tmp, data and per-server folders sit beneath it, each made on first request.
 * The constructor already reads the tmp folder, deleting temp-named files there.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public class AppManagerAdapter implements Icons, AppContext {
  private final BundleLoader settings;
  private File baseDir = null;
  private File tmpDir = null;
  private File dataDir = null;
  private File extraDir = null;
  /**
   * Holds every thread made by startThread, which is what lets startTask look threads up by name.
   */
  protected final ThreadGroup threadGroup = new ThreadGroup("zenrero_threads");

  public AppManagerAdapter() {
    this(new BundleLoader());
  }

  public AppManagerAdapter(BundleLoader settings) {
    this(settings, null);
  }

  public AppManagerAdapter(BundleLoader settings, File baseDir) {
    this.settings = settings;
    this.baseDir = baseDir;
    for (File file : getCacheDir().listFiles()) {
      String name = file.getName();
      // Matches names like tmp123.tmp made by createTempFileIn, plus tmp*.txt; other files in the
      // folder stay.
      if (name.startsWith("tmp") && (name.endsWith(".txt") || name.endsWith(".tmp"))) {
        file.delete();
      }
    }
  }

  public NzbTabbedPane getTabbedPane() {
    return null;
  }

  public NzbDownloadManager getDownloadManager() {
    return null;
  }

  /**
   * Computed once and stored in baseDir; with working directory /home/u the result is
   * /home/u/zenrero.
   */
  public File getDataDir() {
    if (baseDir == null) {
      baseDir = new File(System.getProperty("user.dir"), "zenrero");
      if (!baseDir.exists()) baseDir.mkdirs();
    }
    return baseDir;
  }

  public File getServerDirOf(NewsServer server) {
    return getArticleFile(server.getId());
  }

  /**
   * Server id 3 maps to <data>/server3, created if missing, under the object's lock.
   */
  public synchronized File getArticleFile(int serverId) {
    File dir = new File(getDataDir(), "server" + serverId);
    if (!dir.exists()) dir.mkdirs();
    return dir;
  }

  public File getCacheDir() {
    if (tmpDir == null) tmpDir = new File(getDataDir(), "tmp");
    if (!tmpDir.exists()) tmpDir.mkdirs();
    return tmpDir;
  }

  public File getTempDir() {
    if (dataDir == null) dataDir = new File(getDataDir(), "data");
    if (!dataDir.exists()) dataDir.mkdirs();
    return dataDir;
  }

  /**
   * Prefers a folder named after the server's lowercase name and port, e.g. News on port 119 gives
   * news.119. An old server<id> folder is renamed to it when the new one is absent, and kept if
   * the rename fails. With no config store or matching server, server<id> is used.
   */
  public File getBackupFile(int serverId) {
    String dir = getFilterManager().getCacheDir();
    assert !TextUtils.isEmpty(dir);
    ServerList serverList = getConfigStore();
    File file = null;
    if (serverList != null) {
      NewsServer server = serverList.getServer(serverId);
      if (server != null) {
        String serverName = server.getName().toLowerCase();
        file = new File(dir, serverName + "." + server.getPort());
        File legacyFile = serverDirIn(dir, serverId);
        if (legacyFile.exists() && !file.exists() && !legacyFile.renameTo(file)) {
          file = legacyFile;
        }
      }
    }
    if (file == null) file = serverDirIn(dir, serverId);
    if (!file.exists()) file.mkdirs();
    return file;
  }

  private static File serverDirIn(String dir, int serverId) {
    return new File(dir, "server" + serverId);
  }

  public File getFileFor(int serverId, String name) {
    File file = new File(getBackupFile(serverId), name);
    if (!file.exists()) file.mkdirs();
    return file;
  }

  public ChangeSession getSerializer() {
    return null;
  }

  public ServerList getConfigStore() {
    return null;
  }

  public MainMenuBar getMenuBar() {
    return null;
  }

  public File getFeedFile(NewsServer server) {
    return null;
  }

  public TransferMeter getStatistics() {
    return null;
  }

  public boolean isNetworkAvailable() {
    return false;
  }

  public GroupRegistry getExecutor() {
    return null;
  }

  public Settings2 getFilterManager() {
    return null;
  }

  public ConfigStore getIconCache() {
    return null;
  }

  public SessionConfig getUiState() {
    return null;
  }

  public StorageManager getStorageManager() {
    return null;
  }

  public CharsetRegistry getCharsetRegistry() {
    return null;
  }

  public RateLimiter getRateLimiter() {
    return null;
  }

  public JobQueue getJobQueue() {
    return null;
  }

  public ArticlePartFormatter getArticlePartFormatter() {
    return null;
  }

  public FeedFetcher getFeedFetcher() {
    return null;
  }

  public CacheManager getCacheManager() {
    return null;
  }

  public EntryCache getEntryCache() {
    return null;
  }

  public BundleLoader getBundles() {
    return settings;
  }

  public RuntimeConfig getRuntimeConfig() {
    return null;
  }

  public FileTypeRegistry getNavigator() {
    return null;
  }

  public CacheStore loadState() throws IOException {
    return null;
  }

  public Settings getResources() {
    return null;
  }

  /**
   * The thread is not started; the caller must call start on it.
   */
  public Thread startThread(Runnable task, String name) {
    return new Thread(threadGroup, task, name);
  }

  /**
   * Returns the first thread in the group whose name equals name, or null for a null name or no
   * match; enumerate may leave slots null.
   */
  public Thread startTask(String name) {
    if (name != null) {
      int activeCount = threadGroup.activeCount();
      Thread[] threads = new Thread[activeCount];
      threadGroup.enumerate(threads);
      for (int i = 0; i < activeCount; i++) {
        Thread thread = threads[i];
        if (thread != null && name.equals(thread.getName())) return thread;
      }
    }
    return null;
  }

  /**
   * Waits at most one second after interrupting, so the thread may still be alive on return.
   */
  public void stopThread(Thread thread) {
    if (thread != null && thread.isAlive()) {
      thread.interrupt();
      try {
        thread.join(1000);
      }
      catch (InterruptedException e) {
        // ignore
      }
    }
  }

  public void shutdown() {
  }

  public boolean isShuttingDown() {
    return true;
  }

  public void restart() {
    // do nothing
  }

  /**
   * Deleted on exit; its tmp*.tmp name also falls under the constructor's cleanup.
   */
  public File getLogFile() throws IOException {
    return createTempFileIn(getCacheDir());
  }

  /**
   * Prints the URL, then posts a null result so the callback still gets a reply.
   */
  public void registerListener(String url, ResultCallback callback) {
    System.out.println("AppManagerAdapter.launchBrowser(" + url + ")");
    SystemUtils.postResult(callback, null);
  }

  public static File createTempFileIn(File dir) throws IOException {
    File file = File.createTempFile("tmp", ".tmp", dir);
    file.deleteOnExit();
    return file;
  }
}
