/*
 * Interface through which the rest of the program reaches shared services: the tabbed pane, the
 * download manager, data, cache and temp directories, per-article, backup and per-feed files, the
 * settings and cache stores, and thread and lifecycle control (startThread, startTask, shutdown,
 * restart). ArticleTabPanel relies on it for its bundles, its TaskRunner and per-feed cache
 * directories.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public interface AppContext {
 public abstract NzbTabbedPane getTabbedPane();
 public abstract NzbDownloadManager getDownloadManager();
 public abstract File getDataDir();
 public abstract File getArticleFile(int fileNr);
 public abstract File getCacheDir();
 public abstract File getTempDir();
 public abstract File getBackupFile(int fileNr);
 /**
  * Returns the directory for a feed id and category name; ArticleTabPanel refuses to load unless
  * this directory exists and is writable.
  */
 public abstract File getFileFor(int feedId, String categoryName);
 public abstract ChangeSession getSerializer();
 public abstract ServerList getConfigStore();
 public abstract MainMenuBar getMenuBar();
 public abstract File getFeedFile(NewsServer feed);
 public abstract TransferMeter getStatistics();
 public abstract boolean isNetworkAvailable();
 public abstract GroupRegistry getExecutor();
 public abstract Settings2 getFilterManager();
 public abstract ConfigStore getIconCache();
 public abstract SessionConfig getUiState();
 public abstract StorageManager getStorageManager();
 public abstract CharsetRegistry getCharsetRegistry();
 public abstract RateLimiter getRateLimiter();
 public abstract JobQueue getJobQueue();
 public abstract ArticlePartFormatter getArticlePartFormatter();
 public abstract FeedFetcher getFeedFetcher();
 public abstract CacheManager getCacheManager();
 public abstract EntryCache getEntryCache();
 public abstract BundleLoader getBundles();
 public abstract RuntimeConfig getRuntimeConfig();
 public abstract FileTypeRegistry getNavigator();
 /**
  * Loading state and locating the log file can fail with IOException, which callers must handle.
  */
 public abstract CacheStore loadState() throws IOException;
 public abstract Settings getResources();
 public abstract Thread startThread(Runnable r, String name);
 public abstract Thread startTask(String task);
 public abstract void shutdown();
 public abstract boolean isShuttingDown();
 public abstract void restart();
 public abstract File getLogFile() throws IOException;
 public abstract void registerListener(String name, ResultCallback cb);
}
