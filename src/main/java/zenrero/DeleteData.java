/*
 * Removes generated files from the application's data directory. main first runs DeleteConfigTask
 * on the event thread and waits for it. It then reads cacheDir from zenrero.ini to purge range
 * caches there, and walks the top level of the data directory. The data and tmp subfolders lose
 * cache and temp files, other subfolders lose newsgrouplist and server.ini, and top-level files
 * named by ConfigStore are deleted. Last, every directory left empty is removed, the data
 * directory included.
 */
package zenrero;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import app.core.ConfigStore;
import app.core.DeleteConfigTask;
import app.core.Displayable;
import app.core.IniConfig;
import app.core.Settings;

/**
 * Deletes the configuration, cache and temporary files of the application data directory.
 */
public class DeleteData implements Displayable {

	/**
	 * A cache file starts with one of these prefixes, compared ignoring case, and ends with one of
	 * cacheSuffixes, compared with case.
	 */
	private static final String[] cachePrefixes = { "fragments", "history", "authors", "faces" };

	private static final String[] cacheSuffixes = { ".index", ".cache", ".log", ".data", ".data" };

	private static final String[] clearDirNames = { "data", "tmp" };

	private static final String[] tmpSuffixes = { ".tmp", ".txt" };

	/**
	 * Main.
	 *
	 * @param args the args
	 */
	public static void main(final String[] args) {
		final Settings settings = new Settings(false);
		final File appDir = settings.getDataDir();
		// With no data directory there is nothing to delete, and the config task never runs.
		if (!appDir.exists() || !appDir.isDirectory()) {
			return;
		}

		try {
			// invokeAndWait blocks until the task finishes on the event thread, so config deletion
			// completes before the file scan starts. An interruption or a failure inside the task
			// exits with status 1.
			EventQueue.invokeAndWait(new DeleteConfigTask(settings));
		}
		catch (final InterruptedException e) {
			System.exit(1);
		}
		catch (final InvocationTargetException e) {
			System.exit(1);
		}

		final IniConfig appConfig = new IniConfig();
		try {
			appConfig.load(new File(appDir, "zenrero.ini"));
			final String dirName = appConfig.getSection("ZenreroSettings").getString("cacheDir", (String) null);
			// A missing cacheDir entry gives null and skips the range cache purge. A load failure
			// is ignored and cleanup goes on.
			if (dirName != null) {
				final File rangeCacheDir = new File(dirName);
				deleteRangeCaches(rangeCacheDir);
			}
		}
		catch (final IOException e) {
			// ignore
		}

		final File[] files = appDir.listFiles();
		final String[] configFileNames = ConfigStore.getAllFileNames();
		for (int i = files.length - 1; i >= 0; i--) {
			boolean synchedFile = false;
			final File file = files[i];
			final String fileName = file.getName();
			if (file.isDirectory()) {
				for (int j = clearDirNames.length - 1; j >= 0; j--) {
					if (clearDirNames[j].equals(fileName)) {
						clearCacheDir(file);
						synchedFile = true;
						break;
					}
				}

				if (!synchedFile) {
					deleteConfigFiles(file);
				}
			}
			else {
				for (int j = configFileNames.length - 1; j >= 0; j--) {
					if (configFileNames[j].equalsIgnoreCase(fileName)) {
						file.delete();
						break;
					}
				}
			}
		}

		removeEmptyDirs(appDir);
	}

	private DeleteData() {
	}

	private static void clearCacheDir(final File path) {
		final File[] files = path.listFiles();
		for (int i = files.length - 1; i >= 0; i--) {
			final File file = files[i];
			if (file.isDirectory()) {
				// skip
			}
			else {
				final String fileName = file.getName();
				if (isCacheFileName(fileName) || isTempFileName(fileName)) {
					file.delete();
				}
			}
		}
	}

	private static void deleteConfigFiles(final File dir) {
		File[] files = dir.listFiles();
		for (int i = files.length - 1; i >= 0; i--) {
			File file = files[i];
			if (file.isDirectory()) {
				// skip
			}
			else {
				String fileName = file.getName();
				if (fileName.equalsIgnoreCase("newsgrouplist") || fileName.equalsIgnoreCase("server.ini")) {
					file.delete();
				}
			}
		}
	}

	private static boolean isCacheFileName(final String fileName) {
		for (int i = cachePrefixes.length - 1; i >= 0; i--) {
			final String prefix = cachePrefixes[i];
			if (fileName.regionMatches(true, 0, prefix, 0, prefix.length())) {
				if (hasCacheSuffix(fileName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isTempFileName(final String fileName) {
		final String prefix = "tmp";
		if (fileName.regionMatches(true, 0, prefix, 0, prefix.length())) {
			// For example, tmp123.tmp matches, and so does tmp.txt, where nothing stands between
			// prefix and dot. tmpA1.tmp fails the digit check for .tmp, and .txt was already
			// tried, so the method returns false. The prefix ignores case but the suffix does not.
			LOOP1: for (int i = tmpSuffixes.length - 1; i >= 0; i--) {
				if (fileName.endsWith(tmpSuffixes[i])) {
					int index = prefix.length();
					final int dotIndex = fileName.lastIndexOf('.');
					char ch;
					// only digits may stand between the prefix and the extension
					while (index < dotIndex) {
						ch = fileName.charAt(index++);
						if (ch < '0' || ch > '9') {
							continue LOOP1;
						}
					}

					return true;
				}
			}
		}
		return false;
	}

	private static boolean hasCacheSuffix(final String fileName) {
		for (int i = cacheSuffixes.length - 1; i >= 0; i--) {
			if (fileName.endsWith(cacheSuffixes[i])) {
				return true;
			}
		}
		return false;
	}

	private static void deleteRangeCaches(final File dir) {
		// Recurses through subdirectories. It deletes files starting with cache1. or cache2.
		// (case-sensitive) or named rangedata (any case). A missing or unwritable directory,
		// checked at each level, is skipped with all its contents.
		if (!dir.exists() || !dir.canWrite()) {
			return;
		}

		final File[] files = dir.listFiles();
		for (int i = files.length - 1; i >= 0; i--) {
			if (files[i].isDirectory()) {
				deleteRangeCaches(files[i]);
			}
			else {
				String name = files[i].getName();
				if (name.startsWith("cache1.") || name.startsWith("cache2.") || name.equalsIgnoreCase("rangedata")) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Children are pruned before dir is listed again, so nested empty folders are removed bottom
	 * up in one call.
	 */
	private static void removeEmptyDirs(final File dir) {
		File[] files = dir.listFiles();
		for (int i = files.length - 1; i >= 0; i--) {
			File file = files[i];
			if (file.isDirectory()) {
				removeEmptyDirs(file);
			}
		}

		final String[] fileNames = dir.list();
		if (fileNames.length == 0) {
			dir.delete();
		}
	}
}
