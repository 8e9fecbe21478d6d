package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Settings › Headers › Clear Cache and Settings › Articles › Clear History empty the header cache of
 * the chosen newsgroup and the download history, and nothing else.
 */
public class ClearCacheHistoryTest {

	private static ZenreroFixture z;
	private static NewsServer server;

	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
		server = z.addLocalServer();
		new File(z.app.getFilterManager().getCacheDir()).mkdirs();
		new File(z.app.getFilterManager().getDownloadDir()).mkdirs();
		ZenreroFixture.onEdt(() -> {
			z.app.getFilterManager().setDefaultFilterAction(1);
			return null;
		});
	}

	@Test
	public void clearingTheCacheOfANewsgroupKeepsTheOtherNewsgroupsAndTheHistory() throws Exception {
		String kept = newGroupWithAFile("kept.bin");
		String cleared = newGroupWithAFile("cleared.bin");
		load(kept);
		ArticleStatus item = load(cleared);
		assertEquals(-1, row(kept)); // the list shows the chosen newsgroup alone
		// The history then holds 5 entries for this file, and they must outlive clearing the
		// cache, as the end of the test checks.
		download(item);

		JDialog settings = openSettings();
		z.click(settings, "Clear Cache...");
		// The chooser and the confirmation after it share the title "Clear Cache"; confirmation()
		// tells them apart by the Yes button.
		JDialog dialog = z.waitForDialog("Clear Cache");
		z.click(dialog, "Newsgroup " + cleared + " only");
		z.click(dialog, "OK");
		z.click(confirmation("Clear Cache"), "Yes");
		// Cancel only closes Settings; the clear has already happened and stays done.
		z.click(settings, "Cancel");

		assertEquals(-1, row(cleared));
		assertFalse(new File(cacheDir(cleared), "cache1.data").exists());
		assertFalse(new File(cacheDir(cleared), "rangedata").exists());
		assertTrue(new File(cacheDir(kept), "cache1.data").exists());
		assertTrue(new File(cacheDir(kept), "rangedata").exists());
		assertEquals(5, (int) ZenreroFixture.onEdt(() -> z.app.getStorageManager().countEntries(item)));
	}

	@Test
	public void clearingTheHistoryForgetsDownloadsAndKeepsTheCache() throws Exception {
		String group = newGroupWithAFile("history.bin");
		final ArticleStatus item = load(group);
		download(item);

		JDialog settings = openSettings();
		final SettingsPanel panel = ZenreroFixture.find(settings, SettingsPanel.class);
		ZenreroFixture.onEdt(() -> {
			// Clear History is on the Articles tab, so that tab must be showing before its button
			// is clicked.
			panel.tabs.setSelectedIndex(panel.tabs.indexOfTab("Articles"));
			return null;
		});
		z.click(settings, "Clear History...");
		z.click(confirmation("Clear History"), "Yes");
		z.click(settings, "Cancel");

		assertEquals(0, (int) ZenreroFixture.onEdt(() -> z.app.getStorageManager().countEntries(item)));
		// Forgetting the download also sets the item's stage back to 0.
		assertEquals(0, (int) ZenreroFixture.onEdt(() -> item.getStage()));
		assertTrue(new File(cacheDir(group), "cache1.data").exists());
		assertTrue(new File(cacheDir(group), "rangedata").exists());
	}

	private static String newGroupWithAFile(String name) throws Exception {
		// A new group per file keeps each test's cache directory and list rows apart from the
		// others'.
		String group = NntpPoster.newGroup();
		byte[] data = ("data of " + name).getBytes("US-ASCII");
		NntpPoster.post(group, "zenrero test - \"" + name + "\" yEnc (1/1)", "",
				NntpPoster.yencPart(name, data, 1, 1, 0, data.length));
		return group;
	}

	/** Loads the headers of the group in the Articles tab, as Go does; returns its file. */
	private static ArticleStatus load(final String group) throws Exception {
		final ArticleTabPanel tab = z.chooseGroup(server, group);
		z.click(tab, "Go");
		// Waits both for the load to finish and for the file's row to show.
		ZenreroFixture.waitUntil(() -> !tab.isBusy() && row(group) >= 0);
		return ZenreroFixture.onEdt(() -> tab.getAcceptedPanel().getItemAt(row(group), false));
	}

	/** The row of the group's file in the Accepted list, or -1. */
	private static int row(String group) {
		ToolPanel list = z.app.getTabbedPane().getCurrentNzbTab().getAcceptedPanel();
		// Scans bottom-up, so the last row of the group is the one returned.
		for (int i = list.table.getRowCount() - 1; i >= 0; i--)
			if (list.getItemAt(i, false).getFolder().getName().equals(group))
				return i;
		return -1;
	}

	/** Downloads the file and waits until the history holds it (the Downloads tab hands it over each second). */
	private static void download(final ArticleStatus item) throws Exception {
		ZenreroFixture.onEdt(() -> {
			ToolPanel list = z.app.getTabbedPane().getCurrentNzbTab().getAcceptedPanel();
			list.table.clearSelection();
			list.table.setRowSelected(row(item.getFolder().getName()), true);
			list.download(false, null);
			return null;
		});
		// 5 is the count the first test expects to remain after the cache is cleared.
		ZenreroFixture.waitUntil(() -> z.app.getStorageManager().countEntries(item) == 5);
	}

	private static File cacheDir(String group) {
		return new File(z.app.getFilterManager().getCacheDir(), "127.0.0.1.119/" + group);
	}

	private static JDialog openSettings() throws Exception {
		z.clickMenu("Tools", "Settings...");
		return z.waitForDialog("Settings");
	}

	/** The showing confirmation (a dialog with a Yes button) of the title. */
	private static JDialog confirmation(final String title) throws Exception {
		// Polls for up to 30 seconds, every 100 ms; the windows are read on the event thread.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			JDialog found = ZenreroFixture.onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
							&& ZenreroFixture.findButton(w, "Yes") != null)
						return (JDialog) w;
				}
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no confirmation " + title);
	}
}
