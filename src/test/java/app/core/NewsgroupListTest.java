package app.core;

import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Update tab of a server's newsgroup dialog downloads its group list (LIST, later NEWGROUPS) into
 * the server's newsgrouplist; a server that asks for a login gets AUTHINFO (INN's second reader server on
 * 127.0.0.1:1119, user zenrero, password secret, see .ci/run).
 */
public class NewsgroupListTest {

	private static ZenreroFixture z;

	/**
	 * One app for all tests; each test adds its own server.
	 */
	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
	}

	@Test
	public void groupListArrivesAndNewGroupsFollow() throws Exception {
		String first = NntpPoster.newGroup();
		NewsServer server = z.addLocalServer();
		GroupUpdatePanel panel = openUpdateTab(server);
		update(panel);
		List<String> lines = Files.readAllLines(z.app.getFeedFile(server).toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(lines.contains(first));
		assertTrue(lines.contains("local.test"));

		Thread.sleep(1100); // NEWGROUPS counts in whole seconds
		// Made at least a second after the first update, so the next NEWGROUPS date lies before
		// it.
		String second = NntpPoster.newGroup();
		update(panel);
		lines = Files.readAllLines(z.app.getFeedFile(server).toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(lines.contains(first));
		assertTrue(lines.contains(second));
		// NEWGROUPS: only the groups made since the last update are new (other tests make groups too)
		int added = Integer.parseInt(panel.statusLabel.getText().replaceAll("\\D.*", ""));
		// The count is the status text's leading digits ("3 ..." gives 3); it must be below the
		// file's size, so not the whole list was counted as new.
		assertTrue(panel.statusLabel.getText(), added >= 1 && added < lines.size());
		closeDialog(panel);
	}

	@Test
	public void loginIsSentWhenTheServerAsksForIt() throws Exception {
		GroupUpdatePanel panel = openUpdateTab(loginServer("secret"));
		update(panel);
		// Card 2 shows after the accepted login, and the feed file then holds the list.
		assertTrue(panel.cards.getComponent(2).isVisible());
		assertTrue(z.app.getFeedFile(panel.group).length() > 0);
		closeDialog(panel);
	}

	@Test
	public void wrongPasswordIsReportedAsAnError() throws Exception {
		GroupUpdatePanel panel = openUpdateTab(loginServer("wrong"));
		update(panel);
		// A refused password leaves card 3 showing.
		assertTrue(panel.cards.getComponent(3).isVisible());
		closeDialog(panel);
	}

	private static NewsServer loginServer(final String password) throws Exception {
		final NewsServer server = z.addLocalServer();
		return ZenreroFixture.onEdt(new Callable<NewsServer>() {
			public NewsServer call() {
				server.setNickname("login " + password);
				// 1119 is the reader server that asks for a login.
				server.setPort(1119);
				server.setAuthenticate(true);
				server.setUserName("zenrero");
				server.setPassword(password);
				server.notifyServerChanged();
				return server;
			}
		});
	}

	/** Opens the newsgroup dialog of the server as the Newsgroup menu does and selects its Update tab. */
	private static GroupUpdatePanel openUpdateTab(final NewsServer server) throws Exception {
		// Nothing waits for this call to return, only for the dialog it opens.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ActionDialogs.showNewsgroupSearch(z.app, server);
			}
		});
		final JDialog dialog = ZenreroFixture.waitForDialog("Newsgroups on " + server);
		return ZenreroFixture.onEdt(new Callable<GroupUpdatePanel>() {
			public GroupUpdatePanel call() {
				GroupUpdatePanel panel = ZenreroFixture.find(dialog, GroupUpdatePanel.class);
				JTabbedPane tabs = ZenreroFixture.find(dialog, JTabbedPane.class);
				tabs.setSelectedComponent(panel);
				return panel;
			}
		});
	}

	/** Clicks Update Now and waits until the update has ended. */
	private static void update(GroupUpdatePanel panel) throws Exception {
		z.click(panel, "Update Now");
		// The button is enabled again once the update has ended.
		ZenreroFixture.waitUntil(() -> panel.updateButton.isEnabled());
	}

	private static void closeDialog(final GroupUpdatePanel panel) throws Exception {
		ZenreroFixture.click(SwingUtilities.getWindowAncestor(panel), "Close");
	}
}
