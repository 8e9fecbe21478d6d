package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** A news server added in the dialog is saved and loaded again on the next start; its statistics show the bytes read. */
public class ServerConfigTest {

	private static ZenreroFixture z;

	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
		z.app.getFilterManager().setAskNoNewsgroup(false);
	}

	@Test
	public void serverAddedInTheDialogIsSavedAndLoadedAgain() throws Exception {
		z.clickMenu("Server", "Add Server...");
		JDialog list = z.waitForDialog("Servers");
		z.click(list, "Add...");
		final JDialog add = z.waitForDialog("Add Server");
		final ServerEditDialog page = ZenreroFixture.find(add, ServerEditDialog.class);
		// Swing fields are set on the event thread.
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				page.nameField.setText("127.0.0.1");
				page.nickField.setText("inn");
				page.authCheck.setSelected(true);
				page.authNameField.setText("zenrero");
				page.passwordField.setText("secret");
				return null;
			}
		});
		z.click(add, "Advanced...");
		final JDialog advanced = z.waitForDialog("Advanced Server Settings");
		final ServerAdvancedDialog options = ZenreroFixture.find(advanced, ServerAdvancedDialog.class);
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				options.limitField.setText("5");
				options.bandwidthEnabledBox.setSelected(true);
				options.bandwidthField.setText("100");
				options.priorityField.setText("2");
				return null;
			}
		});
		z.click(advanced, "OK");
		z.click(add, "OK");
		// The new server's id names its folder, serverN.
		final int id = ZenreroFixture.find(list, ServerCreator.class).getFirstAdded().getId();
		z.click(list, "Close");

		// Waits until this server's server.ini holds the name entered.
		ZenreroFixture.waitForText(new File(z.dataDir(), "server" + id + "/server.ini"), "name=127.0.0.1", true);

		// servers.ini is saved with it; the next start loads the list as MainApplication does
		ServerList reloaded = ZenreroFixture.onEdt(new Callable<ServerList>() {
			public ServerList call() {
				// A new list reads the servers from disk, not from the list in memory.
				ServerList list = new ServerList(z.app);
				list.loadServers();
				return list;
			}
		});
		NewsServer loaded = reloaded.getServer(id);
		assertEquals("127.0.0.1", loaded.getName());
		assertEquals("inn", loaded.getNickname());
		// The port was never entered; 119 is what the saved server has without one.
		assertEquals(119, loaded.getPort());
		assertTrue(loaded.isAuthenticate());
		assertEquals("secret", loaded.getPassword());
		assertEquals(5, loaded.getConnectionLimit());
		assertEquals(100, loaded.getRateLimit());
		assertEquals(2, loaded.getPriority());
	}

	@Test
	public void statisticsShowTheBytesReadFromTheServer() throws Exception {
		final NewsServer server = z.addLocalServer();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Posted without waiting, so this thread stays free to find and drive the dialog.
				ActionDialogs.showNewsgroupSearch(z.app, server);
			}
		});
		final JDialog groups = z.waitForDialog("Newsgroups on");
		final GroupUpdatePanel update = ZenreroFixture.find(groups, GroupUpdatePanel.class);
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				ZenreroFixture.find(groups, JTabbedPane.class).setSelectedComponent(update);
				z.app.getTabbedPane().getSelectedNzbTab().getHeaderOptions().setSelectedItem(server);
				return null;
			}
		});
		z.click(groups, "Update Now");
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Text in the status label marks that the update has reported.
				return update.statusLabel.getText().length() > 0;
			}
		});
		z.click(groups, "Close");
		long read;
		// Polls until the count holds still for 500 ms.
		do { // until the last answers (the article counts of the listed groups) are in
			read = server.getBytesRead();
			Thread.sleep(500);
		} while (read != server.getBytesRead());
		assertTrue(server.getBytesRead() > z.app.getFeedFile(server).length());

		z.clickMenu("Server", "Statistics");
		JDialog stats = z.waitForDialog("Statistics");
		String texts = ZenreroFixture.texts(stats);
		assertTrue(texts, texts.contains(server.toString()));
		// The size must match the program's own formatting exactly.
		assertTrue(texts, texts.contains(z.app.getBundles().formatSize(server.getBytesRead())));
		z.click(stats, "Close");
	}
}
