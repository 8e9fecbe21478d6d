package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The subscribed newsgroups of a server, with their article counts, and unsubscribing; a newsgroup's
 * encoding, range size, download folder and font. The changes are saved (newsgroups.ini, server.ini).
 */
public class NewsgroupSettingsTest {

	private static ZenreroFixture z;
	private static NewsServer server;

	/**
	 * One app and one server for both tests; each test subscribes a new group of its own.
	 */
	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
		z.app.getFilterManager().setAskNoNewsgroup(false);
		server = z.addLocalServer();
	}

	@Test
	public void subscribedGroupsShowTheirCountsAndCanBeUnsubscribed() throws Exception {
		final String name = subscribe();
		NntpPoster.post(name, "one", "a\n");
		// Both files must hold the new group before the dialog is opened.
		File serverIni = new File(z.dataDir(), "server1/server.ini");
		ZenreroFixture.waitForText(serverIni, name, true);
		ZenreroFixture.waitForText(new File(z.dataDir(), "newsgroups.ini"), "name=" + name, true);

		z.clickMenu("Newsgroup", "Newsgroups...");
		final JDialog dialog = z.waitForDialog("Newsgroups on local");
		final GroupConfigPanel panel = ZenreroFixture.find(dialog, GroupConfigPanel.class);
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = panel.groupTable.getRowCount() - 1; i >= 0; i--) {
					Object[] row = panel.groupTable.getRow(i).getValues();
					// Column 0 is the name, column 1 the count, 1 after the one post; the
					// selection is cleared first so only this group is unsubscribed.
					if (name.equals(row[0]) && "1".equals(row[1])) {
						panel.groupTable.clearSelection();
						panel.groupTable.setRowSelected(i, true);
						return true;
					}
				}
				return false;
			}
		});
		z.click(dialog, "Unsubscribe");
		z.click(z.waitForDialog("Unsubscribe"), "Yes");
		assertFalse(server.hasGroup(name));
		z.click(dialog, "Close");
		// After Close the name must leave server.ini.
		ZenreroFixture.waitForText(serverIni, name, false);
	}

	@Test
	public void groupSettingsAreSavedToNewsgroupsIni() throws Exception {
		final String name = subscribe();
		final Newsgroup group = z.app.getExecutor().findGroup(name);
		final File dir = ZenreroFixture.tempDir();
		// The test waits for the dialog, not for this call to return.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ActionDialogs.showEditNewsgroup(z.app, group, z.frame);
			}
		});
		final JDialog dialog = z.waitForDialog("Newsgroup Settings");
		final GroupEditPanel panel = ZenreroFixture.find(dialog, GroupEditPanel.class);
		final JPopupMenu popup = ZenreroFixture.onEdt(new Callable<JPopupMenu>() {
			public JPopupMenu call() {
				// The encoding button's popup shows in a window of its own; the first showing one
				// found is used, or null if none.
				ZenreroFixture.find(panel.encodingPanel, IconButton.class).fireActionPerformed();
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					JPopupMenu p = w.isShowing() ? ZenreroFixture.find(w, JPopupMenu.class) : null;
					if (p != null && p.isShowing())
						return p;
				}
				return null;
			}
		});
		final JMenuItem utf8 = ZenreroFixture.item(popup, "ISO-8859-7");
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				utf8.doClick();
				panel.overrideRangeBox.setSelected(true);
				panel.rangeSizeField.setText("5000");
				panel.overrideDirBox.setSelected(true);
				panel.dirField.setText(dir.getPath());
				// The font override is set without choosing a font, so the group's current font is
				// what gets saved.
				panel.overrideFontBox.setSelected(true);
				return null;
			}
		});
		z.click(dialog, "OK");
		assertEquals(5000, group.getRangeSize());

		File ini = new File(z.dataDir(), "newsgroups.ini");
		// The file is waited for before it is read again.
		ZenreroFixture.waitForText(ini, "rangeSize=5000", true);
		// A second registry reads newsgroups.ini from disk, so the asserts check what was saved,
		// not the running objects.
		GroupRegistry reloaded = new GroupRegistry(z.app);
		reloaded.init();
		Newsgroup loaded = reloaded.findGroup(name);
		assertEquals(5000, loaded.getRangeSize());
		assertEquals(dir.getPath(), loaded.getOutputDir());
		assertEquals(group.getFontName(), loaded.getFontName());
		assertTrue(loaded.getFontName().length() > 0);
		assertTrue(loaded.getGroupView().getName().contains("ISO-8859-7"));
	}

	/** Subscribes a new group of the server as the newsgroup search does. */
	private static String subscribe() throws Exception {
		final String name = NntpPoster.newGroup();
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				server.addGroupNamed(name);
				server.notifyServerChanged();
				return null;
			}
		});
		return name;
	}
}
