package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * What the stores keep for the next start: the header download's cache of a server and group is read back without
 * asking the server, and fetched again when its file was cut short; the download history still marks a downloaded
 * file. Each start is a Zenrero of its own in a child process, on the same data directory, ended through File ›
 * Exit; the server is reached through a relay that records the commands.
 */
public class HeaderCacheTest {

	@Test
	public void headersAreReadFromTheCacheAtTheNextStart() throws Exception {
		String group = NntpPoster.newGroup();
		for (int i = 1; i <= 3; i++)
			NntpPoster.post(group, "file" + i + ".bin (1/1)", "body " + i + "\n");
		File home = ZenreroFixture.tempDir();
		Relay relay = new Relay();

		assertEquals(3, runZenrero(home, group, relay, false).size());
		assertTrue(relay.commands.toString(), relay.sent("XOVER"));

		relay.commands.clear();
		assertEquals(3, runZenrero(home, group, relay, false).size());
		// GROUP is still sent, but none of the header commands, so the listed rows come from the
		// cache.
		assertTrue(relay.commands.toString(), relay.sent("GROUP"));
		assertFalse(relay.commands.toString(), relay.sent("XOVER") || relay.sent("XHDR") || relay.sent("HEAD"));
	}

	@Test
	public void headerCacheCutShortIsFetchedAgainAtTheNextStart() throws Exception {
		String group = NntpPoster.newGroup();
		for (int i = 1; i <= 3; i++)
			NntpPoster.post(group, "cut" + i + ".bin (1/1)", "body " + i + "\n");
		File home = ZenreroFixture.tempDir();
		Relay relay = new Relay();
		assertEquals(3, runZenrero(home, group, relay, false).size());
		// the program ended before its cache was written out whole
		File data = new File(home, ".zenrero/cache/127.0.0.1." + relay.socket.getLocalPort() + "/" + group + "/cache1.data");
		RandomAccessFile file = new RandomAccessFile(data, "rw");
		// Taking 2 bytes off leaves the last record incomplete.
		file.setLength(data.length() - 2);
		file.close();

		relay.commands.clear();
		// Stage 0 on every row: the headers were fetched again and nothing was downloaded.
		assertEquals("[0, 0, 0]", runZenrero(home, group, relay, false).toString());
		assertTrue(relay.commands.toString(), relay.sent("XOVER"));
	}

	@Test
	public void aDownloadedFileIsStillMarkedDownloadedAtTheNextStart() throws Exception {
		String group = NntpPoster.newGroup();
		byte[] data = "history of downloads".getBytes("US-ASCII");
		NntpPoster.post(group, "zenrero test - \"kept.bin\" yEnc (1/1)", "",
				NntpPoster.yencPart("kept.bin", data, 1, 1, 0, data.length));
		File home = ZenreroFixture.tempDir();
		Relay relay = new Relay();

		assertEquals("[5]", runZenrero(home, group, relay, true).toString());
		assertTrue(new File(home, "downloads/" + group + "/kept.bin").exists());
		// Stage 5 again without a download, so the history kept the file.
		assertEquals("[5]", runZenrero(home, group, relay, false).toString());
	}

	/**
	 * Starts Zenrero in a child process that loads the headers of the group (and downloads the first accepted
	 * file if asked), then exits; returns the download stages of the listed files (5: downloaded).
	 */
	static List<String> runZenrero(File home, String group, Relay relay, boolean download) throws Exception {
		// Argument order must match what main reads: data directory, group, relay port, download
		// flag.
		ZenreroFixture.runChild(0, home, null, HeaderCacheTest.class, home.getPath(), group,
				String.valueOf(relay.socket.getLocalPort()), String.valueOf(download));
		return Files.readAllLines(new File(home, "rows.txt").toPath());
	}

	/**
	 * The child process: starts Zenrero on the data directory, adds the server and the group at the first
	 * start, loads the headers of the group in the Articles tab, writes how many are listed, and exits.
	 */
	public static void main(String[] args) throws Exception {
		final File home = new File(args[0]);
		final String group = args[1];
		final int port = Integer.parseInt(args[2]);
		final ZenreroFixture z = ZenreroFixture.start(home);
		z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
		// Only the first start on a data directory adds the server; later starts load it from the
		// saved configuration.
		if (z.app.getConfigStore().getServers().isEmpty())
			z.addLocalServer();
		final NewsServer server = ZenreroFixture.onEdt(() -> {
			NewsServer s = (NewsServer) z.app.getConfigStore().getServers().get(0);
			if (!s.hasGroup(group)) {
				s.addGroupNamed(group);
				s.notifyServerChanged();
				z.app.getConfigStore().saveConfig();
			}
			// Set on every start, so all commands go through this test's relay.
			s.setPort(port);
			// Action 1 accepts articles no filter matches, so the posted files land in the
			// Accepted list.
			z.app.getFilterManager().setDefaultFilterAction(1);
			return s;
		});
		final ArticleTabPanel tab = z.chooseGroup(server, group);
		z.click(tab, "Go");
		ZenreroFixture.waitUntil(() -> !tab.isBusy());
		if (Boolean.parseBoolean(args[3])) {
			ZenreroFixture.onEdt(() -> {
				z.app.getFilterManager().setDownloadDir(new File(home, "downloads").getPath());
				tab.getAcceptedPanel().table.setRowSelected(0, true);
				tab.getAcceptedPanel().download(false, null);
				return null;
			});
			// the Downloads tab hands finished files to the history once a second
			ZenreroFixture.waitUntil(() -> tab.getAcceptedPanel().getItemAt(0, false).getStage() == 5
					&& z.app.getStorageManager().countEntries(tab.getAcceptedPanel().getItemAt(0, false)) == 5);
		}
		List<String> rows = ZenreroFixture.onEdt(() -> {
			List<String> r = new ArrayList<String>();
			for (ToolPanel list : new ToolPanel[] { tab.getAcceptedPanel(), tab.getRejectedPanel() })
				for (int i = 0; i < list.table.getRowCount(); i++)
					r.add(String.valueOf(list.getItemAt(i, false).getStage()));
			return r;
		});
		Files.write(new File(home, "rows.txt").toPath(), rows);
		// Ends by File › Exit so the cache and history are saved for the next start.
		z.clickMenu("File", "Exit");
	}

	/** Passes connections on to INN 2 at 127.0.0.1:119 and records the command lines the client sends. */
	static final class Relay extends Thread {
		/**
		 * Port 0 takes any free port; the tests read it back from the socket.
		 */
		final ServerSocket socket = new ServerSocket(0);
		final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

		/** Whether a command of that name was sent. */
		boolean sent(String name) {
			// A synchronized list still needs its lock held while being iterated, as adds come
			// from the pump threads.
			synchronized (commands) {
				for (String c : commands)
					if (c.toUpperCase().startsWith(name + " "))
						return true;
			}
			return false;
		}

		Relay() throws IOException {
			// Daemon threads, so the relay and its pumps never keep the test JVM alive.
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				while (true) {
					Socket client = socket.accept();
					Socket server = new Socket("127.0.0.1", 119);
					// One pump per direction; only what the client sends is recorded.
					pump(server.getInputStream(), client.getOutputStream(), false);
					pump(client.getInputStream(), server.getOutputStream(), true);
				}
			}
			catch (IOException e) {
				// closed
			}
		}

		private void pump(final InputStream in, final OutputStream out, final boolean record) {
			Thread t = new Thread() {
				public void run() {
					StringBuilder line = new StringBuilder();
					byte[] buffer = new byte[8192];
					try {
						// A read of -1 ends the loop at end of stream.
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							out.flush();
							for (int i = 0; record && i < n; i++) {
								// A line split across two reads is joined here; trim below drops
								// the "\r" of CRLF.
								if (buffer[i] != '\n')
									line.append((char) buffer[i]);
								else {
									commands.add(line.toString().trim());
									line.setLength(0);
								}
							}
						}
						// Closing passes the end of stream on to the other side.
						out.close();
					}
					catch (IOException e) {
						// closed
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}
}
