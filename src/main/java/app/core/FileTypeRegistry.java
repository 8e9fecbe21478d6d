package app.core;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Maintains a list of well known file extensions and their
 * associated types.
 */
public class FileTypeRegistry implements Icons, ItemConsumer {

    private final AppContext context;
    private final LocaleProperties bundle;

    private final ArrayList excludedPrefixes = new ArrayList(4);

    /**
     * Static scratch buffers, cleared before each use. Their content is valid only until the next
     * lookup.
     */
    private final static TextBuffer extBuffer = new TextBuffer(16);
    private final static TextBuffer hashBuffer = new TextBuffer(16);

    /** Holds a mapping of file extensions to file types. */
    private final FileTypeTable typeTable;

    private final FileType unknownType;
    private final FileType folderType;


    public FileTypeRegistry(AppContext context) {
        this.context = context;
        this.bundle = context.getBundles().getBundle("/bundles/zenrero");
        // Type 0 with no extension. Returned for searching items, empty names and unmatched names.
        this.unknownType = new FileType(null, 0);
        this.folderType = new FileType(bundle.lookup("main.label.file_type_0"), 5);
        // Slot 64 is the same one that save and invalidate request to store.
        IniConfig settings = context.getIconCache().loadConfig(64);
        this.typeTable = new FileTypeTable(settings);
        loadExcludedPrefixes();
    }

    /** Merges the file type table with the bundled defaults if its revision is outdated. */
    public void save() {
        // Revision 3 is current. mergeTypes sets it only when it finishes without an IOException,
        // so a failed merge runs again at the next save.
        if (this.typeTable.getRevision() != 3) {
            mergeTypes(this.context, this.typeTable);
            this.context.getIconCache().requestSave(64);
        }
        assert this.typeTable.getRevision() == 3 : this.typeTable.getRevision() + ", " + 3;
    }

    public FileTypeTable getTable() {
        return this.typeTable;
    }

    public String getTypeName(int type) {
        switch (type) {
            case 0:
                return bundle.lookup("dialog.shared.file_type.unknown");
            case 1:
                return bundle.lookup("dialog.shared.file_type.video");
            case 2:
                return bundle.lookup("dialog.shared.file_type.compressed");
            case 3:
                return bundle.lookup("dialog.shared.file_type.image");
            case 4:
                return bundle.lookup("dialog.shared.file_type.unsafe");
            case 5:
                return bundle.lookup("dialog.shared.file_type.text");
            case 6:
                return bundle.lookup("dialog.shared.file_type.audio");
            case 7:
                return bundle.lookup("dialog.shared.file_type.tool");
            case 8:
                return bundle.lookup("dialog.shared.file_type.office");
            // Valid codes are 0 to 8. Any other code returns null when assertions are off.
            default:
                assert false : type;
        }
        return null;
    }

    /**
     * Merges three tables: the bundled defaults, the snapshot of the defaults at the previous
     * revision, and the live table.
     */
    private static void mergeTypes(AppContext context, FileTypeTable current) {
        try {

            IniConfig s = new IniConfig();
            s.load(ResourceLoader.open("/resources/filetypes.ini"));
            FileTypeTable setup = new FileTypeTable(s);

            s = new IniConfig();
            int rev = current.getRevision();
            File oldFile = null;
            // Revision 0 has no snapshot, so the old table is empty. Existing entries are then
            // kept and only missing defaults are added.
            if (rev > 0) {
                oldFile = getTypeFile(context, rev);
                if (oldFile.exists()) {
                    s.load(oldFile);
                }
            }
            FileTypeTable old = new FileTypeTable(s);

            FileType setupType, oldType, curType;
            int count = setup.getFileTypeCount();
            for (int i = 0; i < count; i++) {
                setupType = setup.getFileType(i);
                String key = setupType.getExtension();
                curType = current.findFileType(key);
                if (!sameType(curType, setupType)) {
                    oldType = old.findFileType(key);
                    if (curType != null) {
                        // replace the entry only if it still equals the previous default
                        if (sameType(curType, oldType)) {
                            curType.copyFrom(setupType);
                        }
                    } else if (oldType == null) {
                        current.addFileType(setupType);
                    }
                }
            }
            // The current defaults are stored as filetypes3.ini, the snapshot for the next merge.
            // The previous snapshot is then deleted.
            File newFile = getTypeFile(context, 3);
            StreamUtils.copyAndClose(
                ResourceLoader.open("/resources/filetypes.ini"),
                new FileOutputStream(newFile)
            );
            if (oldFile != null && oldFile.exists()) {
                oldFile.delete();
            }
            current.setRevision(3);

        } catch (IOException e) {
            // no-op
        }
    }

    private static boolean sameType(FileType a, FileType b) {
        // Two nulls count as equal. A null never equals a non-null.
        if (a == null) return b == null;
        return a.equals(b);
    }

    private static File getTypeFile(AppContext context, int rev) {
        return new File(context.getDataDir(), "filetypes" + rev + ".ini");
    }


    /**
     * Returns the file type attached to the extension
     * of the specified item.
     * <p>
     * This method must be called from the context of the event
     * dispatch thread.
     *
     * @return  one of the predefined <code>FileType</code> objects
     */
    public FileType getType(final ArticleStatus item) {
        // Must run on the event dispatch thread. The searching check comes before the new check.
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        if (item.isSearching()) {
            return unknownType;
        }

        if (item.isNew()) {
            return folderType;
        }

        return findType(item.getName());
    }


    /** Looks up a file type by the extensions of the specified file name. */
    public synchronized FileType findType(String file) {
        if (TextUtils.isEmpty(file)) return this.unknownType;

        int pos = 0;

        TextBuffer ext = extBuffer;
        TextBuffer hash = hashBuffer;
        FileTypeTable rules = this.typeTable;
        int minKey = rules.getMinKeyLength();
        int maxKey = rules.getMaxKeyLength();

        int limit = file.length();
        // No extension of minimum length fits after this offset. With 10 chars and minKey 3, the
        // scan ends before offset 7.
        int lastStart = limit - minKey;
        int start = 0;
        boolean cloaked;
        FileType match;
        FileType result = this.unknownType;

        while (start < lastStart) {
            pos = file.indexOf('.', start);
            if (pos < 0) {
                break;
            }

            cloaked = false;

            // A dot at offset 0 is skipped, so a leading dot never starts an extension.
            if (pos > 0) {
                ext.clear();
                hash.clear();
                // Reads the uppercased run of letters and digits after the dot. In the hash
                // variant, digits become '#', so "r01" gives "R01" and "R##".
                for (int i = pos+1; i < limit; i++) {
                    char ch = file.charAt(i);
                    if (!Character.isLetterOrDigit(ch)) break;

                    if (TextUtils.isDigit(ch)) {
                        cloaked = true;
                        ext.append(Character.toUpperCase(ch));
                        hash.append('#');
                    } else {
                        ch = Character.toUpperCase(ch);
                        ext.append(ch);
                        hash.append(ch);
                    }
                }
                int len = ext.length();
                // Runs shorter than minKey or longer than maxKey are never looked up.
                if (len >= minKey && len <= maxKey) {
                    match = rules.findFileTypeByKey(ext);
                    if (match == null && cloaked) {
                        // try /r00-r99/ -> r##
                        match = rules.findFileTypeByKey(hash);
                    }
                    if (match != null) {
                        // A later extension overrides an earlier match, so in "a.zip.avi" AVI wins
                        // unless an unsafe type came first.
                        result = match;
                        // an unsafe type wins over all others
                        if (result.getType() == 4) {
                            break;
                        }
                    }
                }
                if (len > 0) {
                    // Jumps to the last char of the extension. Letters and digits are never dots,
                    // so the next indexOf finds the following dot.
                    start = pos + len;
                    continue;
                }
            }

            start = pos + 1;
        }

        return result;
    }


    /**
     * Determines if the specified file name is associated with a
     * file type marked as unsafe.
     *
     * @param  name  the file name to be tested
     * @return  <code>true</code> if the specified name is linked
     *          to a dangerous file type,
     *          <code>false</code> otherwise
     */
    public synchronized boolean isUnsafeName(String name) {
        if (name != null) {
            // Checks only the last extension, without digit masking. A null name or a name without
            // a dot is never unsafe.
            int pos = name.lastIndexOf('.');
            if (pos >= 0) {
                int limit = name.length();
                TextBuffer ext = extBuffer;
                ext.clear();
                for (int i = pos+1; i < limit; i++) {
                    char ch = name.charAt(i);
                    if (!Character.isLetterOrDigit(ch)) {
                        break;
                    }
                    ch = Character.toUpperCase(ch);
                    ext.append(ch);
                }
                FileType type = this.typeTable.findFileTypeByKey(ext);
                if (type != null && type.getType() == 4) {
                    return true;
                }
                // COM counts as unsafe even when the table has no unsafe entry for it.
                if (ext.equalsString("COM")) {
                    // .com files count as unsafe, too
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Determines if the specified text has at least one of the
     * excluded prefixes as a prefix.
     *
     * @param  name  the file name to be tested, must not be
     *               <code>null</code>
     * @return  <code>true</code> if the specified text is prefixed
     *          by at least one of the configured prefixes,
     *          <code>false</code> otherwise
     */
    public boolean isExcluded(String name) {
        // Must run on the event dispatch thread, and name must not be null. The match is
        // case-sensitive.
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        ArrayList lookupList = this.excludedPrefixes;
        for (int i = lookupList.size()-1; i >= 0; --i) {
            String prefix = (String)lookupList.get(i);
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Loads the excluded prefixes from the settings.
     */
    public void loadExcludedPrefixes() {
        this.excludedPrefixes.clear();
        String prefixes = this.context.getFilterManager().getReplyPrefixes();
        assert !TextUtils.isEmpty(prefixes) : prefixes;

        // Commas and spaces both separate tokens, so "Re:, Fwd:" yields "Re:" and "Fwd:". A prefix
        // can never contain a space.
        StringTokenizer st = new StringTokenizer(prefixes, ", ", false);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.length() > 0) {
                this.excludedPrefixes.add(token);
            }
        }
    }


    /** Invalidates the file type table in the cache. */
    public void invalidate() {
        this.context.getIconCache().requestSave(64);
    }


    public void handle(ConfigWriter out) throws IOException {
        this.typeTable.handle(out);
    }

}
