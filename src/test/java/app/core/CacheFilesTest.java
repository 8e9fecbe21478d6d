package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page file of a store (the download history's) cut short, as when the program ends without closing it, is
 * rebuilt from its log, not read as data. The restarts themselves are tested through the program in
 * HeaderCacheTest.
 */
public class CacheFilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cacheFileCutShortIsRebuiltFromTheLog() throws Exception {
		File dir = folder.getRoot();
		LogStructuredCache history = new LogStructuredCache("history1", dir, 8192);
		for (int i = 0; i < 1000; i++) {
			history.put(new ByteArray("<part" + i + "@example.test>"), new byte[] { 1, 0, 5, 0, 0, 0, 0, 0 });
		}
		history.sync();
		// the program ends without closing the store, its page cache cut short
		File cache = new File(dir, "history1.cache");
		// The page file must exceed the 8192 passed to the constructor, so the 100-byte cut leaves
		// a short, non-empty file.
		assertTrue(cache.length() > 8192);
		cutShort(cache, cache.length() - 100);

		// Reopened under the same name and directory, it meets the cut page file, and the entries
		// must come from the log.
		history = new LogStructuredCache("history1", dir, 8192);
		ByteArray state = new ByteArray(8);
		for (int i = 0; i < 1000; i++) {
			history.get(new ByteArray("<part" + i + "@example.test>"), state);
			assertEquals(8, state.length());
			// All 1000 entries come back whole: 8 bytes, with byte 2 still the 5 that was put in.
			assertEquals(5, state.getBytes()[2]);
		}
		history.close();
	}

	private static void cutShort(File file, long length) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(length);
		raf.close();
	}
}
