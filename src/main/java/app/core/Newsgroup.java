package app.core;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.UIManager;

/**
 * A newsgroup.
 */
public class Newsgroup implements Icons, ItemConsumer {
    protected final AppContext context; //app context

    /*
     *                              Fields:
     * ---------------------------------------------------------------------------
     */

    /**
     * Name of the newsgroup.
     */
    protected final String name;
    /**
     * Output directory for decoded attachments. Null if this newsgroup
     * uses default output directory.
     */
    protected String outputDir = null;
    /**
     * Built lazily from outputDir by getOutputFile and reset by setOutputDir.
     */
    private File outputDirFile = null;
    /**
     * Number of times this newsgroup is referenced.
     */
    private int refCount = 0;
    /**
     * Group view article.
     */
    private volatile Article groupView = null;
    /**
     * Stores the last used output folders.
     */
    private ArrayList recentDirs = null;
    /**
     * Unique ID within this application session.
     * Each newsgroup has persistent unique ID.
     */
    private int id = -1;
    /**
     * The number of messages to be collected in one operation.
     */
    private int rangeSize = 0;
    /**
     * Name of the font. May be null to denote default font.
     */
    private String fontName = null;
    /**
     * Font used in UI.
     */
    private Font font = null;
    /**
     * Bold version of the font.
     */
    private Font boldFont = null;
    /**
     * Text color.
     */
    private Color textColor = UIManager.getColor("Table.foreground");
    /**
     * Disabled text color used in the entry view.
     */
    private Color disabledTextColor = UIManager.getColor("TextField.inactiveForeground");
    /**
     * Error color used in the entry view.
     */
    private Color errorColor = new Color(0xa40000);
    /**
     * Entry cache.
     */
    private HashMap cache = null;
    /**
     * Read lock.
     */
    private final Object lock = new Object();
    /**
     * Flags that specify enabled fields.
     */
    private int filters = -1;
    /**
     * Default filter action.
     */
    private int defaultFilterAction = 0;

    /*
     *                              Constructors:
     * ---------------------------------------------------------------------------
     */

    /**
     * Private constructor.
     */
    private Newsgroup(AppContext context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Decodes a newsgroup from given settings store.
     */
    public static Newsgroup fromConfig(AppContext context, SettingsStore store) {
        String name = store.getString("name", null);
        // A missing or empty name yields null instead of a group, so callers must handle a null
        // result.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Newsgroup grp = new Newsgroup(context, name);
        // Instances are only created here, so every group read from the store gets an id before
        // getId can be called.
        grp.initId(store.getInt("id", -1));
        grp.setOutputDir(store.getString("outputDir", null));
        // The stored encoding id is turned into the group view; handle writes groupView.getId()
        // back under the same key, so groupView must be set before saving.
        Article groupView = context.getCharsetRegistry().getEncoding(store.getInt("encoding", 0));
        grp.setGroupView(groupView);
        grp.setRangeSize(store.getInt("rangeSize", 0));
        grp.setFontName(store.getString("font", null));
        grp.setRecentDirs(store.getList("recentDir", null));
        grp.setFilters(store.getInt("filters", -1));
        grp.setDefaultFilterAction(store.getInt("defaultFilterAction", 0));
        return grp;
    }

    /*
     *                                 API:
     * ---------------------------------------------------------------------------
     */

    /**
     * Returns name of the newsgroup.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the directory that is used for attachments from
     * this newsgroup. May be null or empty to use default directory.
     */
    public void setOutputDir(String dir) {
        outputDir = dir;
        // Drops the cached File so getOutputFile rebuilds it from the new path.
        outputDirFile = null;
    }

    /**
     * Returns the directory that is used for attachments
     * from this newsgroup. May be null or empty if default directory
     * is used. To get the output directory without checks use
     * {@link #getEffectiveOutputDir()}.
     */
    public String getOutputDir() {
        return outputDir;
    }

    /**
     * Returns output directory that is used for attachments
     * from this newsgroup. If this newsgroup uses default directory,
     * then default output directory is returned.
     */
    public String getEffectiveOutputDir() {
        if (TextUtils.isEmpty(outputDir)) {
            return defaultOutputPath();
        }
        return outputDir;
    }

    /**
     * Composes the path to the default output directory.
     */
    private String defaultOutputPath() {
        Settings2 store = context.getFilterManager();
        String path = store.getDownloadDir();
        if (store.isCreateNewsgroupDir()) {
            // Avoids a doubled separator: "/dl/" and "/dl" with group "alt.x" both give
            // "/dl/alt.x".
            if (path.endsWith(File.separator)) {
                return path + name;
            } else {
                return path + File.separator + name;
            }
        } else {
            return path;
        }
    }

    /**
     * Returns output file object for this newsgroup.
     */
    public File getOutputFile() {
        // Uses the same emptiness test as getEffectiveOutputDir, so null and "" both select the
        // default directory.
        if (TextUtils.isEmpty(outputDir)) {
            return defaultOutputFile();
        } else {
            if (outputDirFile == null) {
                outputDirFile = new File(outputDir);
            }
            return outputDirFile;
        }
    }

    /**
     * Returns default output file for this group.
     */
    private File defaultOutputFile() {
        Settings2 store = context.getFilterManager();
        String path = store.getDownloadDir();
        if (store.isCreateNewsgroupDir()) {
            // File(parent, child) inserts the separator itself, so no trailing-separator check is
            // needed here.
            return new File(path, name);
        } else {
            return new File(path);
        }
    }

    /**
     * Returns the number of references for this object.
     */
    public int getRefCount() {
        return refCount;
    }

    /**
     * Returns group view article.
     */
    public Article getGroupView() {
        assert groupView != null;
        return groupView;
    }

    /**
     * Sets group view article.
     */
    public void setGroupView(Article message) {
        this.groupView = message;
    }

    /**
     * Returns list of recent output dirs.
     */
    public ArrayList getRecentDirs() {
        return recentDirs;
    }

    /**
     * Sets list of recent output dirs.
     */
    public void setRecentDirs(ArrayList recentDirs) {
        this.recentDirs = recentDirs;

        // Keeps only the first 10 entries by removing from the end. The passed list itself is
        // stored and trimmed, so the caller's list changes too.
        if (recentDirs != null && recentDirs.size() > 10) {
            for (int i = recentDirs.size() - 1; i >= 10; i--) {
                recentDirs.remove(i);
            }
        }
    }

    /**
     * Returns progress entry for the specified server.
     */
    public TaskProgress getEntry(NewsServer server) {
        // All cache reads and the lazy cache creation go through this lock.
        synchronized (lock) {
            return findOrCreateEntry(server);
        }
    }

    /**
     * Looks up the entry for the given server.
     */
    private TaskProgress findOrCreateEntry(NewsServer server) {
        // Caller must hold lock, since the lazily created cache and its entries are shared between
        // callers of getEntry.
        assert Thread.holdsLock(lock);
        TaskProgress entry = null;
        if (cache != null)
            entry = (TaskProgress) cache.get(server);
        else
            cache = new HashMap(16);
        // One entry is created per server and reused; its enabled flag is recomputed on every
        // lookup so it follows whether the server currently has this group.
        if (entry == null) {
            entry = new TaskProgress(context.getBundles(), name, server.hasGroup(name));
            cache.put(server, entry);
        } else {
            entry.setEnabled(server.hasGroup(name));
        }
        return entry;
    }

    /**
     * Returns unique id of the newsgroup.
     */
    public int getId() {
        assert id != -1;
        return id;
    }

    /**
     * Initializes unique ID of the newsgroup.
     */
    private void initId(int id) {
        // A stored id of -1 means none was saved, so a fresh id is drawn from the executor; any
        // other value is kept as the group's persistent id.
        this.id = (id != -1) ? id : context.getExecutor().nextGroupId();
    }

    /**
     * Returns true if specified range size is within allowed
     * limits.
     */
    public boolean isRangeSizeValid() {
        // The default of 0 falls outside this range, so a group with no stored size uses the
        // global value. For example 500 falls back to the global setting, while 5000 is used as
        // is.
        return rangeSize >= 1000 && rangeSize <= 10000000;
    }

    /**
     * Returns the number of messages that are collected in one operation.
     * If range size is invalid, default value is returned.
     */
    public int getRangeSize() {
        if (isRangeSizeValid())
            return rangeSize;
        return context.getFilterManager().getRangeSize();
    }

    /**
     * Sets the number of messages to collect in one operation. Values
     * outside the allowed limits are ignored by {@link #getRangeSize()}.
     */
    public void setRangeSize(int value) {
        // Stored unchecked so handle writes back exactly what was set, even when getRangeSize
        // ignores it.
        this.rangeSize = value;
    }

    /**
     * Returns the name of configured font. May return null.
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * Sets the name of the font used in this newsgroup.
     */
    public void setFontName(String name) {
        // Font caches are cleared only on a real change; getFont and getBoldFont rebuild them on
        // next use.
        if (!TextUtils.equalsNullSafe(fontName, name)) {
            this.fontName = name;
            font = null;
            boldFont = null;
        }
    }

    /**
     * Returns true if this newsgroup uses custom font.
     */
    public boolean hasFontName() {
        return !TextUtils.isEmpty(getFontName());
    }

    /**
     * Returns font used in the UI.
     */
    public Font getFont() {
        if (font == null) {
            // A null or unparsable name falls back to the article font from settings, depending on
            // FontCodec.parseFont.
            font = FontCodec.parseFont(getFontName(), context.getFilterManager().getCachedArticleFont());
        }
        return font;
    }

    /**
     * Bold version of the UI font.
     */
    public Font getBoldFont() {
        if (boldFont == null) {
            // Derived from getFont, so it always follows the current regular font.
            boldFont = getFont().deriveFont(Font.BOLD);
        }
        return boldFont;
    }

    /**
     * Returns the color that is used to render enabled text contents.
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Returns the color that is used to render disabled text contents.
     */
    public Color getDisabledTextColor() {
        return disabledTextColor;
    }

    /**
     * Returns the color that is used to render error messages.
     */
    public Color getErrorColor() {
        return errorColor;
    }

    /**
     * Returns filter flags.
     */
    public int getFilters() {
        return filters;
    }

    /**
     * Sets filter flags.
     */
    public void setFilters(int filters) {
        this.filters = filters;
    }

    /**
     * Returns default filter action.
     */
    public int getDefaultFilterAction() {
        return defaultFilterAction;
    }

    /**
     * Sets default filter action.
     */
    public void setDefaultFilterAction(int action) {
        this.defaultFilterAction = action;
    }

    /*
     *                            Lifecycle:
     * ---------------------------------------------------------------------------
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode depend on the name alone, so two instances with the same name are
        // treated as the same group in maps and sets.
        if (obj == null || !(obj instanceof Newsgroup))
            return false;
        Newsgroup o = (Newsgroup) obj;
        return name.equals(o.name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Increments the object reference count.
     */
    public void incrementRefCount() {
        refCount++;
    }

    /**
     * Decrements the object reference count.
     */
    public void decrementRefCount() {
        refCount--;
    }

    /*
     *                                 Refresh:
     * ---------------------------------------------------------------------------
     */

    /**
     * Requests a refresh from the application executor.
     */
    public void refresh() {
        context.getExecutor().save();
    }

    /**
     * Releases shared font instances.
     */
    public void clearFontCache() {
        font = null;
        boldFont = null;
    }

    /*
     *                           Configuration:
     * ---------------------------------------------------------------------------
     */

    /**
     * {@inheritDoc}
     *
     * @param em emitter to receive data
     * @throws IOException if write errors occur.
     */
    @Override
    public void handle(ConfigWriter em) throws IOException {
        em.beginSection("Newsgroup");
        em.write("name", name);
        em.write("id", id);
        em.write("outputDir", outputDir);
        em.write("encoding", groupView.getId());
        em.write("rangeSize", rangeSize);
        em.write("font", fontName);
        em.write("defaultFilterAction", defaultFilterAction);
        em.write("filters", filters);
        // recentDir is written only when non-empty; on load a missing key gives a null list.
        if (recentDirs != null && recentDirs.size() > 0) {
            String[] dirsArray = new String[recentDirs.size()];
            recentDirs.toArray(dirsArray);
            em.write("recentDir", dirsArray);
        }
    }
}
