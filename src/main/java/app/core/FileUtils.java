/*
 * Static file helpers for deleting directory trees, copying a directory tree, opening files with
 * the desktop's default handler, closing quietly, and building file names and paths. Copying runs
 * copyDirectory into copyDirectoryBuffered, which recurses with one shared buffer and hands each
 * file to copyFile, and copyFile closes both streams through closeQuietly. Opening looks up
 * java.awt.Desktop by reflection and falls back to the shell on macOS.
 */
package app.core;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class FileUtils implements EmptyArrays {
    private static final char[] safeChars = new char[] { '.', '-', '_', ' ', '!', '&', '(', ')', '{', '}', '[', ']', '+', '\'' };

    /**
     * Indexed by character code and true for each character in safeChars; codes at or past its
     * length count as unsafe.
     */
    private static final boolean[] safeFlags;

    static {
        // Sized to the largest safe character plus one, so every safe character has a slot.
        int max = safeChars[0];
        for (int i = safeChars.length - 1; i > 0; i--) {
            max = Math.max(max, safeChars[i]);
        }
        safeFlags = new boolean[max + 1];
        for (int i = safeChars.length - 1; i >= 0; i--) {
            safeFlags[safeChars[i]] = true;
        }
    }

    private FileUtils() {
    }

    /**
     * Deletes everything inside root but keeps root itself; a null or missing root is ignored, a
     * plain file throws, and failed deletions go unreported.
     */
    public static void deleteContents(File root) {
        if (root == null || !root.exists())
            return;
        if (!root.isDirectory()) {
            throw new IllegalArgumentException(root.getPath());
        }
        File[] contents = root.listFiles();
        for (int i = contents.length - 1; i >= 0; i--) {
            File f = contents[i];
            if (f.isDirectory())
                deleteRecursively(f);
            else
                f.delete();
        }
    }

    public static void deleteRecursively(File root) {
        if (root == null || !root.exists())
            return;
        if (!root.isDirectory()) {
            throw new IllegalArgumentException(root.getPath());
        }

        File[] contents = root.listFiles();
        if (contents != null) {
            for (int i = contents.length - 1; i >= 0; i--) {
                File f = contents[i];
                if (f.isDirectory())
                    deleteRecursively(f);
                else
                    f.delete();
            }
        }
        // Runs after the children are gone because File.delete fails on a non-empty directory.
        root.delete();
    }

    public static void copyDirectory(File source, File target, FileFilter filter) throws IOException {
        copyDirectoryBuffered(source, target, filter, new byte[2048]);
    }

    /**
     * Both must be existing directories, with source readable and dest writable, or nothing
     * happens. The filter applies to directories too, so a rejected directory is skipped with its
     * whole subtree.
     */
    public static void copyDirectoryBuffered(File source, File dest, FileFilter filter, byte[] buffer) throws IOException {
        if (source == null || !source.isDirectory() || !source.canRead())
            return;
        if (dest == null || !dest.isDirectory() || !dest.canWrite())
            return;

        File[] files = source.listFiles();
        for (File inFile : files) {
            if (filter == null || filter.accept(inFile))
                if (inFile.isDirectory()) {
                    File outFile = new File(dest, inFile.getName());
                    // If the directory already exists, mkdir returns false but the copy still
                    // merges into it.
                    outFile.mkdir();
                    copyDirectoryBuffered(inFile, outFile, filter, buffer);
                }
                else if (inFile.isFile()) {
                    copyFile(inFile, new File(dest, inFile.getName()), buffer);
                }
        }
    }

    public static void copyFile(File source, File dest, byte[] buffer) throws IOException {
        if (buffer == null) {
            buffer = new byte[2048];
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        // Opening inside the try means an input that is already open is still closed when dest
        // cannot be opened.
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
        finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void openFiles(File[] files) {
        if (files == null || files.length == 0)
            return;
        try {
            // Reflection lets this run on runtimes that lack Desktop; a missing class or method,
            // or an exception thrown by open, lands in the catch.
            Class jcDesktop = Class.forName("java.awt.Desktop");

            Method isDesktopSupported = jcDesktop.getMethod("isDesktopSupported", EMPTY_CLASSES);
            if (!((Boolean) isDesktopSupported.invoke(null, EMPTY_OBJECTS)).booleanValue()) {
                return;
            }

            Method getDesktop = jcDesktop.getMethod("getDesktop", EMPTY_CLASSES);
            Object desktop = getDesktop.invoke(null, EMPTY_OBJECTS);
            Method open = jcDesktop.getMethod("open", new Class[] { File.class });

            Object[] fileWrapper = new Object[1];
            for (File file : files) {
                if (file.exists()) {
                    fileWrapper[0] = file;
                    open.invoke(desktop, fileWrapper);
                }
            }
        }
        catch (Exception ignored) {
            // Only macOS gets the shell fallback; elsewhere the failure is dropped.
            if (SystemUtils.isMacOs())
                openFilesWithShell(files);
        }
    }

    private static void openFilesWithShell(File[] files) {
        try {
            for (File file : files) {
                if (file.exists()) {
                    SystemUtils.startProcess(new String[] {
                            "open",
                            file.getAbsolutePath()
                    });
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    public static void closeQuietly(Closeable source) {
        if (source != null)
            try {
                source.close();
            }
            catch (IOException ignored) {
            }
    }

    public static String sanitizeFileName(String name, int limit) {
        if (TextUtils.isEmpty(name))
            return "_";
        name = name.trim();
        int length = name.length();
        // Taken before ".txt" may be appended, so for an HTML name it still points at the ".htm"
        // dot.
        int suffix = name.lastIndexOf('.');
        if (name.regionMatches(true, length - 4, ".htm", 0, 4)
                        || name.regionMatches(true, length - 5, ".html", 0, 5)) {
            name = name + ".txt";
            length = name.length();
        }
        if (length > limit) {
            // Example: "longname.htm" becomes "longname.htm.txt" (length 16, dot at 8); with limit
            // 12 the 8-character tail fits, giving "long.htm.txt". A tail as long as limit gets a
            // plain cut.
            if (suffix == -1 || length - suffix >= limit)
                name = name.substring(0, limit);
            else
                name = name.substring(0, limit - (length - suffix)) + name.substring(suffix);
            name = name.trim();
            length = name.length();
        }

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) &&
                            Character.getType(c) != 6 && (c >= safeFlags.length || !safeFlags[c])) {
                sb.append('_');
            }
            else {
                sb.append(c);
            }
        }
        // Checks the unreplaced name, which has the same length as sb, and turns a ".url" ending
        // into ".txt".
        if (name.regionMatches(true, length - 4, ".url", 0, 4)) {
            int ofs = sb.length();
            sb.setCharAt(ofs - 3, 't');
            sb.setCharAt(ofs - 2, 'x');
            sb.setCharAt(ofs - 1, 't');
        }
        return sb.toString();
    }

    /**
     * Appends each non-empty part followed by File.separator unless it already ends with one, so
     * "a", "", "b/" gives "a/b/" on Unix; no parts give an empty string.
     */
    public static String joinPaths(String... parts) {
        StringBuilder sb = new StringBuilder(256);
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(part);
                if (!part.endsWith(File.separator)) {
                    sb.append(File.separator);
                }
            }
        }
        return sb.toString();
    }
}
