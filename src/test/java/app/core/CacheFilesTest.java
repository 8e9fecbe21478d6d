package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The header cache and the download history are read back after a restart; a file cut short is not read as data. */
public class CacheFilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void historyEntriesAreReadBackAfterReopen() throws Exception {
		File dir = folder.getRoot();
		LogStructuredCache history = new LogStructuredCache("history1", dir, 8192);
		for (int i = 0; i < 300; i++) {
			// type, phase, stage (5 = downloaded) as HistoryWriter writes them
			history.put(new ByteArray("<part" + i + "@example.test>"), new byte[] { 1, 0, 5, 0, 0, 0, 0, 0 });
		}
		history.close();

		history = new LogStructuredCache("history1", dir, 8192);
		ByteArray state = new ByteArray(8);
		for (int i = 0; i < 300; i++) {
			history.get(new ByteArray("<part" + i + "@example.test>"), state);
			assertEquals(8, state.length());
			assertEquals(5, state.getBytes()[2]);
		}
		history.get(new ByteArray("<other@example.test>"), state);
		assertEquals(0, state.length());
		history.close();
	}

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
		assertTrue(cache.length() > 8192);
		cutShort(cache, cache.length() - 100);

		history = new LogStructuredCache("history1", dir, 8192);
		ByteArray state = new ByteArray(8);
		for (int i = 0; i < 1000; i++) {
			history.get(new ByteArray("<part" + i + "@example.test>"), state);
			assertEquals(8, state.length());
			assertEquals(5, state.getBytes()[2]);
		}
		history.close();
	}

	@Test
	public void headersAreReadBackAfterReopen() throws Exception {
		File dir = folder.getRoot();
		DiskCache cache = new DiskCache("cache1", dir, 1, "alt.binaries.test", 500);
		writeHeaders(cache, 500);
		cache.close();

		cache = new DiskCache("cache1", dir, 1, "alt.binaries.test", 500);
		ArticleHeader header = new ArticleHeader();
		Counters counters = new Counters();
		for (int n = 1; n <= 500; n++) {
			cache.readRecord(n, header, counters);
			assertEquals(1, counters.secondCount);
			assertEquals("<part" + n + "@example.test>", header.messageId.toString());
			assertEquals("file.rar (1/2) " + n, header.subject.toString());
		}
		cache.close();
	}

	@Test
	public void headerDataFileCutShortIsStartedAgain() throws Exception {
		File dir = folder.getRoot();
		DiskCache cache = new DiskCache("cache1", dir, 1, "alt.binaries.test", 500);
		writeHeaders(cache, 50);
		cache.close();
		File data = new File(dir, "cache1.data");
		cutShort(data, data.length() - 2);

		cache = new DiskCache("cache1", dir, 1, "alt.binaries.test", 500);
		ArticleHeader header = new ArticleHeader();
		Counters counters = new Counters();
		for (int n = 1; n <= 50; n++) {
			cache.readRecord(n, header, counters);
			assertEquals(0, counters.secondCount);
			assertEquals(0, header.messageId.length());
		}
		cache.close();
	}

	private static void writeHeaders(DiskCache cache, int count) {
		ArticleHeader header = new ArticleHeader();
		for (int n = 1; n <= count; n++) {
			header.reset();
			header.number = n;
			header.subject.set("file.rar (1/2) " + n);
			header.from.set("poster@example.test");
			header.date.set("Thu, 10 Dec 2026 20:00:00 GMT");
			header.messageId.set("<part" + n + "@example.test>");
			header.bytes = 4000;
			header.lines = 30;
			cache.writeRecord(header);
		}
	}

	private static void cutShort(File file, long length) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(length);
		raf.close();
	}
}
