/*
 * Holds the user's preferences in memory, filled from an ini file by load and written back by
 * handle through a ConfigWriter under the same key names in one main section. Most values are
 * plain fields with a getter and setter. A few getters derive and store a value on first use
 * (download folder, cache folder, parsed article font) or clamp the stored one (range size), so
 * what handle writes depends on whether those getters have run. Per-table settings live in a map
 * of SettingsBlock objects created on load or on first lookup. Two tab-visibility setters notify
 * registered property-change listeners.
 */
package app.core;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.UIManager;

public class Settings2 implements Icons, ItemConsumer {

   /**
    * Used for the config.dir resource setting, for the tabbed pane when saving, and for the icon
    * cache.
    */
   protected final AppContext app;

   /**
    * Backs addPropertyChangeListener; only setShowDownloadsTab and setShowUnpackTab fire through
    * it.
    */
   private final PropertyChangeSupport changeSupport;

   // Config file settings
   private final HashMap newsgroups = new HashMap(16);
   /**
    * Restored from the window keys on load and handed out only as copies; handle saves the live
    * frame's bounds, not this rectangle.
    */
   private final Rectangle windowBounds = new Rectangle();
   /**
    * volatile makes writes to this and the other volatile fields visible to other threads without
    * a lock; the plain fields carry no such guarantee.
    */
   private volatile boolean createNewsgroupDir;
   private volatile boolean createPackedFilesDir;
   private volatile boolean downloadDuplicates;
   /**
    * Null or empty until set; getDownloadDir then derives a default under the user's home folder
    * and keeps it here.
    */
   private volatile String downloadDir;
   /**
    * load defaults this to -1, the same value handle writes when the selected tab has no server.
    */
   private int selectedServerId;
   private String selectedNewsgroup;
   private volatile int historyDays;
   /**
    * Like downloadDir, empty until getCacheDir computes and stores a default.
    */
   private volatile String cacheDir;
   private volatile boolean cancelNoBinary;
   /**
    * Keyboard shortcut texts, each read and written under its own key; load defaults several of
    * them to null.
    */
   private String downloadShortcut;
   private String downloadFirstShortcut;
   private String downloadAllShortcut;
   private String rejectShortcut;
   private String rejectAllShortcut;
   private String searchShortcut;
   private String deleteShortcut;
   private String cancelShortcut;
   private String upShortcut;
   private String downShortcut;
   private String topShortcut;
   private String bottomShortcut;
   private String clearShortcut;
   private String clearAllShortcut;
   private String addNzbShortcut;
   private String addAllNzbShortcut;
   private String openFileShortcut;
   private String openFolderShortcut;
   /**
    * load defaults the confirmations for delete, the "all" actions and closing to true, and the
    * rest to false.
    */
   private boolean confirmDownload;
   private boolean confirmDownloadAll;
   private boolean confirmDiscard;
   private boolean confirmDelete;
   private boolean confirmCancel;
   private boolean confirmRemove;
   private boolean confirmRemoveAll;
   private boolean confirmAddNzb;
   private boolean confirmAddAllNzb;
   private boolean confirmCloseArticles;
   private boolean confirmCloseNzb;
   /**
    * Raw value; getRangeSize clamps it into 1,000..10,000,000 when read and stores the clamped
    * result.
    */
   private int rangeSize;
   /**
    * setDownloadRateLimit keeps this at zero or above; load takes the stored number as it is.
    */
   private volatile int downloadRateLimit;
   private MailHeaderType filterHeader;
   private int filterStrength;
   private int cacheValidityPeriod;
   private String articleFont;
   /**
    * Parsed form of articleFont, built lazily by getCachedArticleFont and dropped when
    * setArticleFont changes the text.
    */
   private Font cachedArticleFont = null;
   private boolean askNoServer = true;
   private boolean askNoNewsgroup = true;
   /**
    * Delimited list, by default "binaries, binarios, binaer, binari"; getBinaryNewsgroupsDisplay
    * reformats it for display.
    */
   private String binaryNewsgroups = null;
   private boolean showBinariesOnly = true;
   private String replyPrefixes;
   private int authorDays;
   private int defaultFilterAction;
   private boolean alternateRowBg;
   private boolean paintRowLines;
   /**
    * load resets this to 0 when the stored value exceeds 2^30 (1,073,741,824).
    */
   private volatile int maxServerId;
   private int selectionPolicy;
   private boolean autoUnpack;
   private boolean autoRemove;
   private boolean showDownloadsTab;
   private boolean showUnpackTab;
   private boolean showBbnTab;
   private boolean showBsiTab;
   private volatile int alphaLevel = 255;
   private int bbnMaxAge;
   private int bsiMaxAge;
   private int bsiMaxResults;
   private String bsiSearchIn;
   private boolean bsiSslEnabled;
   private boolean minimizeToSystemTray;

   /**
    * Only wires the context and listener support; until load runs, the settings keep Java defaults
    * except those with field initializers, such as askNoServer, askNoNewsgroup and
    * showBinariesOnly being true.
    */
   public Settings2(AppContext app) {
      this.app = app;
      this.changeSupport = new PropertyChangeSupport(this);
   }

   /**
    * Reads each setting from the main section, with each read's second argument as its default,
    * then builds a SettingsBlock for each section whose name ends in Table. Calling it again
    * overwrites the fields and replaces blocks of the same name, but keeps blocks that
    * getNewsgroup created in between.
    */
   public void load(IniConfig ini) {
      SettingsStore store = ini.getSection("ZenreroSettings");

      // Missing window keys leave a 0 × 0 rectangle at the origin.
      this.windowBounds.x = store.getInt("windowX", 0);
      this.windowBounds.y = store.getInt("windowY", 0);
      this.windowBounds.width = store.getInt("windowWidth", 0);
      this.windowBounds.height = store.getInt("windowHeight", 0);
      this.createNewsgroupDir = store.getBoolean("createNewsgroupDir", true);
      this.createPackedFilesDir = store.getBoolean("createPackedFilesDir", true);
      this.downloadDuplicates = store.getBoolean("downloadDuplicates", true);
      this.downloadDir = store.getString("downloadDir", null);
      this.selectedServerId = store.getInt("selectedServerId", -1);
      this.selectedNewsgroup = store.getString("selectedNewsgroup", null);
      this.historyDays = store.getInt("historyDays", 14);
      this.cancelNoBinary = store.getBoolean("cancelNoBinary", true);
      this.downloadShortcut = store.getString("downloadShortcut", "ENTER");
      this.downloadFirstShortcut = store.getString("downloadFirstShortcut", "shift ENTER");
      this.downloadAllShortcut = store.getString("downloadAllShortcut", null);
      this.rejectShortcut = store.getString("rejectShortcut", null);
      this.rejectAllShortcut = store.getString("rejectAllShortcut", null);
      this.searchShortcut = store.getString("searchShortcut", "ctrl F");
      this.deleteShortcut = store.getString("deleteShortcut", "delete");
      this.cancelShortcut = store.getString("cancelShortcut", null);
      this.upShortcut = store.getString("upShortcut", null);
      this.downShortcut = store.getString("downShortcut", null);
      this.topShortcut = store.getString("topShortcut", null);
      this.bottomShortcut = store.getString("bottomShortcut", null);
      this.clearShortcut = store.getString("clearShortcut", null);
      this.clearAllShortcut = store.getString("clearAllShortcut", null);
      this.addNzbShortcut = store.getString("addNzbShortcut", "ENTER");
      this.addAllNzbShortcut = store.getString("addAllNzbShortcut", null);
      this.openFileShortcut = store.getString("openFileShortcut", "SPACE");
      this.openFolderShortcut = store.getString("openFolderShortcut", null);
      this.rangeSize = store.getInt("rangeSize", 50000);
      this.downloadRateLimit = store.getInt("downloadRateLimit", 0);
      // This key sets static GridTable state rather than a field here; handle reads it back from
      // GridTable.
      GridTable.setFocusTracking(store.getBoolean("showTipShadow", true));
      // A missing key yields SUBJECT's header name, and SUBJECT is also the fallback that fromName
      // receives.
      this.filterHeader = MailHeaderType.fromName(store.getString("filterHeader", MailHeaderType.SUBJECT.getHeaderName()), MailHeaderType.SUBJECT);
      this.filterStrength = store.getInt("filterStrength", 0);
      this.cacheDir = store.getString("cacheDir", null);
      this.cacheValidityPeriod = store.getInt("cacheValidityPeriod", 24);
      this.articleFont = store.getString("articleFont", null);
      this.askNoServer = store.getBoolean("askNoServer", true);
      this.askNoNewsgroup = store.getBoolean("askNoNewsgroup", true);
      this.binaryNewsgroups = store.getString("binaryNewsgroups", "binaries, binarios, binaer, binari");
      this.showBinariesOnly = store.getBoolean("showBinariesOnly", true);
      this.confirmDownload = store.getBoolean("confirmDownload", false);
      this.confirmDownloadAll = store.getBoolean("confirmDownloadAll", true);
      this.confirmDiscard = store.getBoolean("confirmDiscard", false);
      this.confirmDelete = store.getBoolean("confirmDelete", true);
      this.confirmCancel = store.getBoolean("confirmCancel", false);
      this.confirmRemove = store.getBoolean("confirmRemove", false);
      this.confirmRemoveAll = store.getBoolean("confirmRemoveAll", true);
      this.confirmAddNzb = store.getBoolean("confirmAddNzb", false);
      this.confirmAddAllNzb = store.getBoolean("confirmAddAllNzb", true);
      this.confirmCloseArticles = store.getBoolean("confirmCloseArticles", true);
      this.confirmCloseNzb = store.getBoolean("confirmCloseNzb", true);
      this.replyPrefixes = store.getString("replyPrefixes", "RE:, Re:, re:");
      this.authorDays = store.getInt("authorDays", 90);
      this.defaultFilterAction = store.getInt("defaultFilterAction", 2);
      this.alternateRowBg = store.getBoolean("alternateRowBg", true);
      this.paintRowLines = store.getBoolean("paintRowLines", false);
      this.maxServerId = store.getInt("maxServerId", 0);
      // Any stored value above 2^30 is replaced by 0; values up to and including 2^30 are kept.
      if (this.maxServerId > 1073741824) {
         this.maxServerId = 0;
      }

      this.selectionPolicy = store.getInt("selectionPolicy", 4);
      this.autoUnpack = store.getBoolean("autoUnpack", true);
      this.autoRemove = store.getBoolean("autoRemove", false);
      this.showDownloadsTab = store.getBoolean("showDownloadsTab", true);
      this.showUnpackTab = store.getBoolean("showUnpackTab", false);
      this.showBbnTab = store.getBoolean("showBbnTab", false);
      this.showBsiTab = store.getBoolean("showBsiTab", false);
      // Dotted keys such as bbn.maxAge are read under exactly these names, and handle writes them
      // back under the same ones.
      this.bbnMaxAge = store.getInt("bbn.maxAge", 14);
      this.bsiMaxAge = store.getInt("bsi.maxAge", 7);
      this.bsiMaxResults = store.getInt("bsi.maxResults", 25);
      this.bsiSearchIn = store.getString("bsi.searchIn", "");
      this.bsiSslEnabled = store.getBoolean("bsi.sslEnabled", false);

      this.minimizeToSystemTray = store.getBoolean("minimizeToSystemTray", false);
      // Each matching section becomes a SettingsBlock stored under the name the ini returns for
      // it, replacing any block already held under that name.
      HashMap blocks = ini.getSectionsEndingWith("Table");
      Iterator iter = blocks.keySet().iterator();

      while (iter.hasNext()) {
         String groupName = (String) iter.next();
         this.newsgroups.put(groupName, new SettingsBlock(groupName, (SettingsStore) blocks.get(groupName)));
      }

   }

   /**
    * Listeners hear only changes to showDownloadsTab and showUnpackTab.
    */
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      this.changeSupport.addPropertyChangeListener(listener);
   }

   /**
    * On a miss, creates an empty block and stores it, so repeated calls return the same object and
    * the new block also shows up in getNewsgroups.
    */
   public SettingsBlock getNewsgroup(String name) {
      SettingsBlock result = (SettingsBlock) this.newsgroups.get(name);
      if (result == null) {
         result = new SettingsBlock(name);
         this.newsgroups.put(name, result);
      }

      return result;
   }

   /**
    * Returns the map's live values view, not a copy, so it reflects blocks that getNewsgroup adds
    * later.
    */
   public Collection getNewsgroups() {
      return this.newsgroups.values();
   }

   public boolean isCreateNewsgroupDir() {
      return this.createNewsgroupDir;
   }

   public void setCreateNewsgroupDir(boolean createNewsgroupDir) {
      this.createNewsgroupDir = createNewsgroupDir;
   }

   public boolean isCreatePackedFilesDir() {
      return this.createPackedFilesDir;
   }

   public void setCreatePackedFilesDir(boolean createPackedFilesDir) {
      this.createPackedFilesDir = createPackedFilesDir;
   }

   public boolean isDownloadDuplicates() {
      return this.downloadDuplicates;
   }

   public void setDownloadDuplicates(boolean downloadDuplicates) {
      this.downloadDuplicates = downloadDuplicates;
   }

   /**
    * When no folder is set, derives <home>/Downloads on Windows and macOS and <home>/downloads
    * elsewhere, adding a separator if user.home lacks one. It stores the result, so later calls
    * and handle see it; e.g. user.home "/home/user" on another system gives
    * "/home/user/downloads".
    */
   public String getDownloadDir() {
      if (TextUtils.isEmpty(this.downloadDir)) {
         String userHome = System.getProperty("user.home");
         if (!userHome.endsWith(File.separator)) {
            userHome = userHome + File.separator;
         }

         if (SystemUtils.isWindows() || SystemUtils.isMacOs()) {
            this.downloadDir = userHome + "Downloads";
         } else {
            this.downloadDir = userHome + "downloads";
         }
      }

      // Checked only when the JVM runs with assertions enabled.
      assert !TextUtils.isEmpty(this.downloadDir);

      return this.downloadDir;
   }

   /**
    * Setting null or empty makes the next getDownloadDir derive the default again.
    */
   public void setDownloadDir(String downloadDir) {
      this.downloadDir = downloadDir;
   }

   /**
    * Returns a copy, so callers cannot alter the stored bounds.
    */
   public Rectangle getWindowBounds() {
      return new Rectangle(this.windowBounds);
   }

   public int getSelectedServerId() {
      return this.selectedServerId;
   }

   public String getSelectedNewsgroup() {
      return this.selectedNewsgroup;
   }

   public int getHistoryDays() {
      return this.historyDays;
   }

   public void setHistoryDays(int historyDays) {
      this.historyDays = historyDays;
   }

   public String getDownloadShortcut() {
      return this.downloadShortcut;
   }

   public String getDownloadFirstShortcut() {
      return this.downloadFirstShortcut;
   }

   public String getDownloadAllShortcut() {
      return this.downloadAllShortcut;
   }

   public String getSearchShortcut() {
      return this.searchShortcut;
   }

   public String getDeleteShortcut() {
      return this.deleteShortcut;
   }

   public String getCancelShortcut() {
      return this.cancelShortcut;
   }

   public String getUpShortcut() {
      return this.upShortcut;
   }

   public String getDownShortcut() {
      return this.downShortcut;
   }

   public String getTopShortcut() {
      return this.topShortcut;
   }

   public String getBottomShortcut() {
      return this.bottomShortcut;
   }

   public String getClearShortcut() {
      return this.clearShortcut;
   }

   public String getClearAllShortcut() {
      return this.clearAllShortcut;
   }

   public String getAddNzbShortcut() {
      return this.addNzbShortcut;
   }

   public String getAddAllNzbShortcut() {
      return this.addAllNzbShortcut;
   }

   public String getOpenFileShortcut() {
      return this.openFileShortcut;
   }

   public String getOpenFolderShortcut() {
      return this.openFolderShortcut;
   }

   /**
    * Clamps and writes the result back, so the field changes on read: a stored 500 becomes 1,000
    * and 20,000,000 becomes 10,000,000.
    */
   public int getRangeSize() {
      if (this.rangeSize < 1000) {
         this.rangeSize = 1000;
      }

      if (this.rangeSize > 10000000) {
         this.rangeSize = 10000000;
      }

      return this.rangeSize;
   }

   /**
    * Stores the value without clamping; the next getRangeSize applies the bounds.
    */
   public void setRangeSize(int rangeSize) {
      this.rangeSize = rangeSize;
   }

   public int getDownloadRateLimit() {
      return this.downloadRateLimit;
   }

   /**
    * Negative input is stored as 0: -5 gives 0, while 300 stays 300.
    */
   public void setDownloadRateLimit(int value) {
      this.downloadRateLimit = value > 0 ? value : 0;
   }

   public MailHeaderType getFilterHeader() {
      return this.filterHeader;
   }

   public void setFilterHeader(MailHeaderType filterHeader) {
      this.filterHeader = filterHeader;
   }

   public int getFilterStrength() {
      return this.filterStrength;
   }

   public void setFilterStrength(int filterStrength) {
      this.filterStrength = filterStrength;
   }

   /**
    * When empty, defaults on macOS to a folder under Library/Caches in the user's home, and
    * elsewhere to a cache folder inside the config.dir resource setting. The result is kept in the
    * field.
    */
   public String getCacheDir() {
      if (TextUtils.isEmpty(this.cacheDir)) {
         if (SystemUtils.isMacOs()) {
            this.cacheDir = FileUtils.joinPaths(new String[]{System.getProperty("user.home"), "Library/Caches/Zenrero"});
         } else {
            this.cacheDir = FileUtils.joinPaths(new String[]{this.app.getResources().getSetting("config.dir"), "cache"});
         }
      }

      assert !TextUtils.isEmpty(this.cacheDir);

      return this.cacheDir;
   }

   /**
    * Setting null or empty makes the next getCacheDir derive the default again.
    */
   public void setCacheDir(String cacheDir) {
      this.cacheDir = cacheDir;
   }

   public int getCacheValidityPeriod() {
      return this.cacheValidityPeriod;
   }

   public void setCacheValidityPeriod(int cacheValidityPeriod) {
      this.cacheValidityPeriod = cacheValidityPeriod;
   }

   public String getArticleFont() {
      return this.articleFont;
   }

   /**
    * Compares null-safely and clears the parsed font only when the text really changes, so setting
    * the same value keeps the cached Font.
    */
   public void setArticleFont(String value) {
      if (!TextUtils.equalsNullSafe(this.articleFont, value)) {
         this.articleFont = value;
         this.cachedArticleFont = null;
      }

   }

   /**
    * Parses articleFont on first use, passing the look-and-feel's Table.font as the second
    * argument, and keeps the result until setArticleFont changes the text; switching the
    * look-and-feel alone does not rebuild it.
    */
   public Font getCachedArticleFont() {
      if (this.cachedArticleFont == null) {
         this.cachedArticleFont = FontCodec.parseFont(this.getArticleFont(), UIManager.getFont("Table.font"));
      }

      return this.cachedArticleFont;
   }

   public boolean isAskNoServer() {
      return this.askNoServer;
   }

   public void setAskNoServer(boolean askNoServer) {
      this.askNoServer = askNoServer;
   }

   public boolean isAskNoNewsgroup() {
      return this.askNoNewsgroup;
   }

   public void setAskNoNewsgroup(boolean askNoNewsgroup) {
      this.askNoNewsgroup = askNoNewsgroup;
   }

   public String getBinaryNewsgroups() {
      return this.binaryNewsgroups;
   }

   /**
    * Splits on spaces, tabs, commas and semicolons, dropping empty tokens, and joins the parts
    * with " | ". For example, "binaries, binarios;binaer" gives "binaries | binarios | binaer",
    * while null, empty or delimiter-only input gives "".
    */
   public String getBinaryNewsgroupsDisplay() {
      if (TextUtils.isEmpty(this.binaryNewsgroups)) {
         return "";
      } else {
         TextBuffer result = new TextBuffer(2 * this.binaryNewsgroups.length());
         StringTokenizer tok = new StringTokenizer(this.binaryNewsgroups, " \t,;", false);

         while (tok.hasMoreTokens()) {
            if (result.length() > 0) {
               result.append(" | ");
            }

            result.append(tok.nextToken());
         }

         return result.toString();
      }
   }

   public void setBinaryNewsgroups(String binaryNewsgroups) {
      this.binaryNewsgroups = binaryNewsgroups;
   }

   public boolean isShowBinariesOnly() {
      return this.showBinariesOnly;
   }

   public void setShowBinariesOnly(boolean showBinariesOnly) {
      this.showBinariesOnly = showBinariesOnly;
   }

   public boolean isConfirmDownload() {
      return this.confirmDownload;
   }

   public void setConfirmDownload(boolean z) {
      this.confirmDownload = z;
   }

   public boolean isConfirmDownloadAll() {
      return this.confirmDownloadAll;
   }

   public void setConfirmDownloadAll(boolean z) {
      this.confirmDownloadAll = z;
   }

   public boolean isConfirmDiscard() {
      return this.confirmDiscard;
   }

   public void setConfirmDiscard(boolean z) {
      this.confirmDiscard = z;
   }

   public boolean isConfirmDelete() {
      return this.confirmDelete;
   }

   public void setConfirmDelete(boolean z) {
      this.confirmDelete = z;
   }

   public boolean isConfirmCancel() {
      return this.confirmCancel;
   }

   public void setConfirmCancel(boolean z) {
      this.confirmCancel = z;
   }

   public boolean isConfirmRemove() {
      return this.confirmRemove;
   }

   public void setConfirmRemove(boolean z) {
      this.confirmRemove = z;
   }

   public boolean isConfirmRemoveAll() {
      return this.confirmRemoveAll;
   }

   public void setConfirmRemoveAll(boolean z) {
      this.confirmRemoveAll = z;
   }

   public boolean isConfirmAddNzb() {
      return this.confirmAddNzb;
   }

   public void setConfirmAddNzb(boolean z) {
      this.confirmAddNzb = z;
   }

   public boolean isConfirmAddAllNzb() {
      return this.confirmAddAllNzb;
   }

   public void setConfirmAddAllNzb(boolean z) {
      this.confirmAddAllNzb = z;
   }

   public boolean isConfirmCloseArticles() {
      return this.confirmCloseArticles;
   }

   public void setConfirmCloseArticles(boolean z) {
      this.confirmCloseArticles = z;
   }

   public boolean isConfirmCloseNzb() {
      return this.confirmCloseNzb;
   }

   public void setConfirmCloseNzb(boolean z) {
      this.confirmCloseNzb = z;
   }

   public String getReplyPrefixes() {
      return this.replyPrefixes;
   }

   public void setReplyPrefixes(String replyPrefixes) {
      // Null or empty input restores the default "RE:, Re:, re:", so this setter never stores an
      // empty list.
      if (TextUtils.isEmpty(replyPrefixes)) {
         replyPrefixes = "RE:, Re:, re:";
      }

      this.replyPrefixes = replyPrefixes;
   }

   public int getAuthorDays() {
      return this.authorDays;
   }

   public int getDefaultFilterAction() {
      return this.defaultFilterAction;
   }

   public void setDefaultFilterAction(int defaultFilterAction) {
      this.defaultFilterAction = defaultFilterAction;
   }

   public boolean isAlternateRowBg() {
      return this.alternateRowBg;
   }

   public void setAlternateRowBg(boolean alternateRowBg) {
      this.alternateRowBg = alternateRowBg;
   }

   public boolean isPaintRowLines() {
      return this.paintRowLines;
   }

   public void setPaintRowLines(boolean paintRowLines) {
      this.paintRowLines = paintRowLines;
   }

   public int getMaxServerId() {
      return this.maxServerId;
   }

   /**
    * Stored as given; the 2^30 reset happens only in load.
    */
   public void setMaxServerId(int value) {
      this.maxServerId = value;
   }

   public int getSelectionPolicy() {
      return this.selectionPolicy;
   }

   public void setSelectionPolicy(int value) {
      this.selectionPolicy = value;
   }

   /** The selection mode of the lists: several rows, chosen with Ctrl and Shift (GridTable's mode 1). */
   public int getSelectionMode() {
      return 1;
   }

   /**
    * Delegates to getSelectionMode, so overriding that method changes both.
    */
   public int getDefaultSelectionMode() {
      return getSelectionMode();
   }

   public boolean isAutoUnpack() {
      return this.autoUnpack;
   }

   public void setAutoUnpack(boolean value) {
      this.autoUnpack = value;
   }

   public boolean isAutoRemove() {
      return this.autoRemove;
   }

   public void setAutoRemove(boolean value) {
      this.autoRemove = value;
   }

   public boolean isShowDownloadsTab() {
      return this.showDownloadsTab;
   }

   /**
    * Fires a property change, with old and new values, only when the value differs; setShowBbnTab
    * and setShowBsiTab notify no one.
    */
   public void setShowDownloadsTab(boolean value) {
      if (this.showDownloadsTab != value) {
         boolean oldValue = this.showDownloadsTab;

         this.showDownloadsTab = value;
         this.changeSupport.firePropertyChange("showDownloadsTab", oldValue, value);
      }

   }

   public boolean isShowUnpackTab() {
      return this.showUnpackTab;
   }

   /**
    * Same change-only notification as setShowDownloadsTab, under the name showUnpackTab.
    */
   public void setShowUnpackTab(boolean value) {
      if (this.showUnpackTab != value) {
         boolean oldValue = this.showUnpackTab;

         this.showUnpackTab = value;
         this.changeSupport.firePropertyChange("showUnpackTab", oldValue, value);
      }

   }

   public int getBbnMaxAge() {
      return this.bbnMaxAge;
   }

   public void setBbnMaxAge(int value) {
      this.bbnMaxAge = value;
   }

   public boolean isShowBbnTab() {
      return this.showBbnTab;
   }

   public void setShowBbnTab(boolean value) {
      this.showBbnTab = value;
   }

   public int getBsiMaxAge() {
      return this.bsiMaxAge;
   }

   public void setBsiMaxAge(int value) {
      this.bsiMaxAge = value;
   }

   public int getBsiMaxResults() {
      return this.bsiMaxResults;
   }

   public void setBsiMaxResults(int value) {
      this.bsiMaxResults = value;
   }

   public String getBsiSearchIn() {
      return this.bsiSearchIn;
   }

   public void setBsiSearchIn(String value) {
      this.bsiSearchIn = value;
   }

   public boolean isBsiSslEnabled() {
      return this.bsiSslEnabled;
   }

   public void setBsiSslEnabled(boolean value) {
      this.bsiSslEnabled = value;
   }

   public boolean isShowBsiTab() {
      return this.showBsiTab;
   }

   public void setShowBsiTab(boolean value) {
      this.showBsiTab = value;
   }

   public boolean isMinimizeToSystemTray() {
      return this.minimizeToSystemTray;
   }

   public void setMinimizeToSystemTray(boolean value) {
      this.minimizeToSystemTray = value;
   }

   public void refreshMain() {
      this.app.getIconCache().requestSave(1);
   }

   /**
    * Writes the main section under the key names load reads. Window bounds come from the live main
    * frame, and the selected server and newsgroup from the selected tab; if the frame or the tab
    * is absent, those keys are not written. Other values come straight from the fields, so a
    * derived default folder is saved only once its getter has computed it, and rangeSize goes out
    * as stored.
    */
   public void handle(ConfigWriter out) throws IOException {
      out.beginSection("ZenreroSettings");

      Frame mainFrame;
      Rectangle bounds;

      mainFrame = UiUtil.getParentFrame(this.app.getTabbedPane());
      if (mainFrame != null) {
         bounds = mainFrame.getBounds();
         out.write("windowX", bounds.x);
         out.write("windowY", bounds.y);
         out.write("windowWidth", bounds.width);
         out.write("windowHeight", bounds.height);
      }

      out.write("createNewsgroupDir", this.createNewsgroupDir);
      out.write("createPackedFilesDir", this.createPackedFilesDir);
      out.write("downloadDuplicates", this.downloadDuplicates);
      out.write("downloadDir", this.downloadDir);
      // The tab is null when there is no tabbed pane or no selected tab, and either case skips the
      // selection keys.
      NzbTabbedPane coordinator = this.app.getTabbedPane();
      ArticleTabPanel tab = coordinator != null ? coordinator.getSelectedNzbTab() : null;
      int serverId;
      if (tab != null) {
         NewsServer server = tab.getSelectedFeed();
         // -1 stands for no selected server, matching load's default.
         serverId = server != null ? server.getId() : -1;
         out.write("selectedServerId", serverId);
         Newsgroup selectedNewsgroup = tab.getSelectedCategory();
         String groupName = selectedNewsgroup != null ? selectedNewsgroup.getName() : null;
         out.write("selectedNewsgroup", groupName);
      }

      out.write("historyDays", this.historyDays);
      out.write("cancelNoBinary", this.cancelNoBinary);
      out.write("downloadShortcut", this.downloadShortcut);
      out.write("downloadFirstShortcut", this.downloadFirstShortcut);
      out.write("downloadAllShortcut", this.downloadAllShortcut);
      out.write("rejectShortcut", this.rejectShortcut);
      out.write("rejectAllShortcut", this.rejectAllShortcut);
      out.write("searchShortcut", this.searchShortcut);
      out.write("deleteShortcut", this.deleteShortcut);
      out.write("cancelShortcut", this.cancelShortcut);
      out.write("upShortcut", this.upShortcut);
      out.write("downShortcut", this.downShortcut);
      out.write("topShortcut", this.topShortcut);
      out.write("bottomShortcut", this.bottomShortcut);
      out.write("clearShortcut", this.clearShortcut);
      out.write("clearAllShortcut", this.clearAllShortcut);
      out.write("addNzbShortcut", this.addNzbShortcut);
      out.write("addAllNzbShortcut", this.addAllNzbShortcut);
      out.write("openFileShortcut", this.openFileShortcut);
      out.write("openFolderShortcut", this.openFolderShortcut);
      out.write("rangeSize", this.rangeSize);
      out.write("downloadRateLimit", this.downloadRateLimit);
      // Read back from GridTable, where load stored it.
      out.write("showTipShadow", GridTable.isFocusTracking());
      out.write("filterHeader", this.filterHeader.getHeaderName());
      out.write("filterStrength", this.filterStrength);
      out.write("cacheDir", this.cacheDir);
      out.write("cacheValidityPeriod", this.cacheValidityPeriod);
      out.write("articleFont", this.articleFont);
      out.write("askNoServer", this.askNoServer);
      out.write("askNoNewsgroup", this.askNoNewsgroup);
      out.write("binaryNewsgroups", this.binaryNewsgroups);
      out.write("showBinariesOnly", this.showBinariesOnly);
      out.write("confirmDownload", this.confirmDownload);
      out.write("confirmDownloadAll", this.confirmDownloadAll);
      out.write("confirmDiscard", this.confirmDiscard);
      out.write("confirmDelete", this.confirmDelete);
      out.write("confirmCancel", this.confirmCancel);
      out.write("confirmRemove", this.confirmRemove);
      out.write("confirmRemoveAll", this.confirmRemoveAll);
      out.write("confirmAddNzb", this.confirmAddNzb);
      out.write("confirmAddAllNzb", this.confirmAddAllNzb);
      out.write("confirmCloseArticles", this.confirmCloseArticles);
      out.write("confirmCloseNzb", this.confirmCloseNzb);
      out.write("replyPrefixes", this.replyPrefixes);
      out.write("authorDays", this.authorDays);
      out.write("defaultFilterAction", this.defaultFilterAction);
      out.write("alternateRowBg", this.alternateRowBg);
      out.write("paintRowLines", this.paintRowLines);
      // serverId is reused here only as a temporary for maxServerId.
      serverId = this.maxServerId;
      out.write("maxServerId", serverId);
      out.write("selectionPolicy", this.selectionPolicy);
      out.write("autoUnpack", this.autoUnpack);
      out.write("autoRemove", this.autoRemove);
      out.write("showDownloadsTab", this.showDownloadsTab);
      out.write("showUnpackTab", this.showUnpackTab);
      out.write("showBbnTab", this.showBbnTab);
      out.write("showBsiTab", this.showBsiTab);
      out.write("bbn.maxAge", this.bbnMaxAge);
      out.write("bsi.maxAge", this.bsiMaxAge);
      out.write("bsi.maxResults", this.bsiMaxResults);
      out.write("bsi.searchIn", this.bsiSearchIn);
      out.write("bsi.sslEnabled", this.bsiSslEnabled);
      out.write("minimizeToSystemTray", this.minimizeToSystemTray);
   }

}
