package app.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * zenrero.DeleteData removes the configuration, caches and temporary files of the data directory once
 * the user confirms, and nothing else.
 */
public class DeleteDataTest {

	/**
	 * These must be removed: the configuration files, the data and tmp files of the program's own
	 * naming, and the cache directory's contents.
	 */
	private static final List<String> ZENRERO_FILES = Arrays.asList(".zenrero/data.dat", ".zenrero/zenrero.ini",
			".zenrero/servers.ini", ".zenrero/filters.tmp", ".zenrero/data/fragments1.index", ".zenrero/data/history.cache",
			".zenrero/data/tmp12.tmp", ".zenrero/tmp/tmp3.txt", ".zenrero/server1/server.ini",
			".zenrero/server1/newsgrouplist", "cache/cache1.a", "cache/x/rangedata");

	/**
	 * Look-alikes in the same directories must stay, for example data/tmpx.tmp, while
	 * data/tmp12.tmp goes.
	 */
	private static final List<String> OTHER_FILES = Arrays.asList(".zenrero/zenrero0.log", ".zenrero/notes.txt",
			".zenrero/data/mine.txt", ".zenrero/data/tmpx.tmp", ".zenrero/server1/my.nzb", "cache/other.dat");

	@Test
	public void confirmedItDeletesZenrerosFilesOnly() throws Exception {
		File home = makeFiles();
		// The last argument reaches main below as the button that answers the confirmation.
		ZenreroFixture.runChild(0, home, null, DeleteDataTest.class, "Yes");
		assertEquals(new TreeSet<String>(OTHER_FILES), files(home));
		// The emptied tmp directory goes as well.
		assertEquals(false, new File(home, ".zenrero/tmp").exists());
	}

	@Test
	public void declinedItDeletesNothing() throws Exception {
		File home = makeFiles();
		ZenreroFixture.runChild(1, home, null, DeleteDataTest.class, "No");
		TreeSet<String> all = new TreeSet<String>(ZENRERO_FILES);
		all.addAll(OTHER_FILES);
		assertEquals(all, files(home));
	}

	/** Runs DeleteData and answers its question with the button args[0]. */
	public static void main(final String[] args) throws Exception {
		// DeleteData is started on its own thread, so this one is free to find its confirmation
		// and click it.
		new Thread() {
			public void run() {
				zenrero.DeleteData.main(new String[0]);
			}
		}.start();
		ZenreroFixture.click(ZenreroFixture.waitForDialog("Confirm Delete"), args[0]);
	}

	private static File makeFiles() throws Exception {
		File home = ZenreroFixture.tempDir();
		for (String name : ZENRERO_FILES)
			touch(new File(home, name));
		for (String name : OTHER_FILES)
			touch(new File(home, name));
		// This is written after the touch, so it replaces the empty zenrero.ini; cacheDir points
		// at home/cache, whose files are judged too.
		ConfigWriter ini = new ConfigWriter(new File(home, ".zenrero/zenrero.ini"));
		ini.beginSection("ZenreroSettings");
		ini.write("cacheDir", new File(home, "cache").getPath());
		ini.close();
		return home;
	}

	private static void touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	private static TreeSet<String> files(File home) {
		TreeSet<String> names = new TreeSet<String>();
		collect(new File(home, ".zenrero"), home.getPath().length() + 1, names);
		collect(new File(home, "cache"), home.getPath().length() + 1, names);
		return names;
	}

	private static void collect(File dir, int prefix, TreeSet<String> names) {
		// A directory already removed contributes no names.
		for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
			if (f.isDirectory())
				collect(f, prefix, names);
			else
				names.add(f.getPath().substring(prefix));
		}
	}
}
