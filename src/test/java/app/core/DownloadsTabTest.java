package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In the Downloads tab, Pause holds the queue until it is pressed again and Cancel stops a running download,
 * which then shows as partly downloaded; the status bar shows the download rate.
 */
public class DownloadsTabTest {

	/**
	 * Shared by all tests of the class, so each test below presses Pause an even number of times
	 * and leaves the queue running for the next one.
	 */
	static ZenreroFixture z;
	static NewsServer server;
	static CacheItemPanel nzb;
	static DownloadsPanel downloads;
	static byte[] many;

	@BeforeClass
	public static void openAnNzbAndTheDownloadsTab() throws Exception {
		z = ZenreroFixture.start();
		z.click(z.waitForDialog("No Server"), "No");
		server = z.addLocalServer();
		String group = NntpPoster.newGroup();
		// two parts more than there are workers (one a connection of the server)
		String[] ids = new String[server.getConnectionLimit() + 2];
		// One 1000-byte slice per part: part i (from 0) holds bytes i*1000 to i*1000+999, so a
		// limit of 4 gives 6 parts and 6000 bytes.
		many = DownloadDecodingTest.data(1000 * ids.length, 7);
		for (int i = 0; i < ids.length; i++)
			ids[i] = DownloadDecodingTest.post(group, "many.bin", NntpPoster.yencPart("many.bin", many, i + 1, ids.length, i * 1000, i * 1000 + 1000),
					i + 1, ids.length);
		// one.bin is the first 1000 bytes of the same data, a.bin the first 10 and b.bin the first
		// 20.
		nzb = DownloadDecodingTest.openNzb(z, DownloadDecodingTest.nzbFile(group, "many.bin", ids) + DownloadDecodingTest.nzbFile(group, "one.bin",
				DownloadDecodingTest.post(group, "one.bin", NntpPoster.yencPart("one.bin", many, 1, 1, 0, 1000), 1, 1))
				+ DownloadDecodingTest.nzbFile(group, "a.bin", DownloadDecodingTest.post(group, "a.bin", NntpPoster.yencPart("a.bin", many, 1, 1, 0, 10), 1, 1))
				+ DownloadDecodingTest.nzbFile(group, "b.bin", DownloadDecodingTest.post(group, "b.bin", NntpPoster.yencPart("b.bin", many, 1, 1, 0, 20), 1, 1)), 4);
		downloads = z.app.getTabbedPane().getDownloadsPanel();
		// Tabs > View > Downloads, then a click on the tab
		ZenreroFixture.onEdt(() -> {
			NzbTabbedPane tabs = z.app.getTabbedPane();
			tabs.setDownloadsVisible(true);
			tabs.tabs.getSelectionModel().setSelectedIndex(Arrays.asList(tabs.getTabs()).indexOf(downloads));
			return null;
		});
	}

	/** Queues the named file of the NZB's list as its Download action does. */
	static Download queue(String name) throws Exception {
		final ArticleStatus item = DownloadDecodingTest.select(nzb, name)[0];
		return ZenreroFixture.onEdt(() -> {
			nzb.download(false, null);
			return downloads.getDownload(item);
		});
	}

	/**
	 * -1 when the download has no row, which is what the Remove All test checks for.
	 */
	static int rowOf(final Download d) throws Exception {
		return ZenreroFixture.onEdt(() -> downloads.findRow(d.getSource()) == null ? -1 : downloads.table.indexOfRow(downloads.findRow(d.getSource())));
	}

	/** Selects the row of the download and runs the action of the tab's toolbar or popup. */
	static void act(final Download d, final javax.swing.Action action, final String command) throws Exception {
		// Queued rather than waited on, since Remove All opens a confirmation dialog that the test
		// answers only after this returns.
		java.awt.EventQueue.invokeLater(() -> {
			downloads.table.clearSelection();
			downloads.table.setRowSelected(downloads.table.indexOfRow(downloads.findRow(d.getSource())), true);
			action.actionPerformed(new ActionEvent(downloads, 0, command));
		});
		ZenreroFixture.flushEdt();
	}

	static Object progressColumn(final Download d) throws Exception {
		// Column 4 holds the progress text, such as "Downloaded".
		return ZenreroFixture.onEdt(() -> downloads.findRow(d.getSource()).getValues()[4]);
	}

	@Test
	public void pauseHoldsTheQueueUntilPressedAgain() throws Exception {
		// Paused before queuing, so the download stays scheduled and nothing is written yet.
		ZenreroFixture.onEdt(() -> {
			downloads.pauseButton.doClick();
			return null;
		});
		final Download d = queue("one.bin");
		// Long enough for the queue to start the download if Pause held nothing.
		Thread.sleep(2000);
		assertEquals(GroupStatus.SCHEDULED_FOR_DOWNLOAD, d.getState());
		assertFalse(new File(d.getFile(), "one.bin").exists());
		ZenreroFixture.onEdt(() -> {
			downloads.pauseButton.doClick();
			return null;
		});
		ZenreroFixture.waitUntil(() -> d.getState() == GroupStatus.DOWNLOADED);
		assertEquals("Downloaded", progressColumn(d));
		assertArrayEquals(Arrays.copyOf(many, 1000), Files.readAllBytes(new File(d.getFile(), "one.bin").toPath()));
		// the status bar shows the rate of the transfer
		ZenreroFixture.waitUntil(() -> z.app.getTabbedPane().rateLabel.getText().matches("[0-9.,]+ ?[KMG]?B/s"));
	}

	@Test
	public void cancelStopsARunningDownloadThatThenShowsPartlyDownloaded() throws Exception {
		// hold every connection of the server, so that each worker waits with one part of the download
		final int workers = server.getConnectionLimit();
		NntpConnection[] held = new NntpConnection[workers];
		for (int i = 0; i < workers; i++)
			held[i] = server.getConnection().acquire(3, null);
		final Download d = queue("many.bin");
		// Every worker has now claimed a part; with workers + 2 parts, two are still untaken.
		ZenreroFixture.waitUntil(() -> {
			int running = 0;
			for (int i = 0; i < d.getPartCount(); i++)
				running += d.getPart(i).getState() == DownloadState.DOWNLOADING ? 1 : 0;
			return running == workers;
		});
		act(d, downloads.getCancelAction(), "ca04");
		// The state turns to canceled at once, before the parts that were taken are written.
		assertEquals(GroupStatus.DOWNLOAD_CANCELED, d.getState());
		// Released only after Cancel, so the waiting workers finish the parts they hold and no
		// worker takes a new one.
		for (NntpConnection c : held)
			server.getConnection().returnConnection(c);
		// the parts taken are written, the rest is not fetched
		ZenreroFixture.waitUntil(() -> d.getState() == GroupStatus.PARTIALLY_DOWNLOADED);
		assertEquals("Downloaded (preview)", progressColumn(d));
		// With a limit of 4, the file holds the first 4000 of the 6000 bytes.
		assertArrayEquals(Arrays.copyOf(many, 1000 * workers), Files.readAllBytes(new File(d.getFile(), "many.bin").toPath()));
	}

	@Test
	public void moveToTopReordersTheQueueAndRemoveAllTakesOnlyFinishedDownloads() throws Exception {
		ZenreroFixture.onEdt(() -> {
			downloads.pauseButton.doClick();
			return null;
		});
		final Download a = queue("a.bin"), b = queue("b.bin");
		// Queue order follows the order of queuing while paused.
		assertTrue(rowOf(a) < rowOf(b));
		act(b, downloads.getMoveTopAction(), "tc32");
		assertTrue(rowOf(b) < rowOf(a));
		// scheduled downloads stay in the list
		act(a, downloads.getRemoveAllAction(), "ca37");
		z.click(z.waitForDialog("Remove Downloads"), "Yes");
		assertTrue(rowOf(a) >= 0 && rowOf(b) >= 0);
		ZenreroFixture.onEdt(() -> {
			downloads.pauseButton.doClick();
			return null;
		});
		ZenreroFixture.waitUntil(() -> a.getState() == GroupStatus.DOWNLOADED && b.getState() == GroupStatus.DOWNLOADED);
		// Both have finished now, so the same action removes both rows.
		act(a, downloads.getRemoveAllAction(), "ca37");
		z.click(z.waitForDialog("Remove Downloads"), "Yes");
		assertEquals(-1, rowOf(a));
		assertEquals(-1, rowOf(b));
	}
}
