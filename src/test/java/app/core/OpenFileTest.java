package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

import org.junit.Test;

/**
 * Open File on a downloaded file, in the list of an NZB and in the Downloads tab, starts the desktop's default
 * application for it through java.awt.Desktop (stubs/opener/record, made the default of its type in the XDG
 * settings of the Zenrero started, records it). Open Folder acts on Windows and macOS only.
 */
public class OpenFileTest {

	@Test
	public void openFileInTheListAndInTheDownloadsTabStartsTheDefaultApplication() throws Exception {
		File home = ZenreroFixture.tempDir(), log = new File(home, "opened.txt");
		File apps = new File(home, "data/applications"), config = new File(home, "config");
		apps.mkdirs();
		config.mkdirs();
		// %f hands the opened file's path to the recording stub, which writes it to OPENER_LOG.
		Files.write(new File(apps, "zenrero-open.desktop").toPath(), ("[Desktop Entry]\nType=Application\nName=Record\nExec="
				+ new File("stubs/opener/record").getAbsolutePath() + " %f\nMimeType=application/octet-stream;text/plain;inode/directory;\n"
				+ "NoDisplay=true\n").getBytes("UTF-8"));
		// Makes that entry the default for those types, so the desktop opener starts it.
		Files.write(new File(config, "mimeapps.list").toPath(), ("[Default Applications]\napplication/octet-stream=zenrero-open.desktop\n"
				+ "text/plain=zenrero-open.desktop\ninode/directory=zenrero-open.desktop\n").getBytes("UTF-8"));
		Map<String, String> env = new HashMap<String, String>();
		// XDG variables point the opener at these folders. Environment variables can only be set
		// for a new process, which is why the test runs in a child.
		env.put("XDG_DATA_HOME", new File(home, "data").getPath());
		env.put("XDG_CONFIG_HOME", config.getPath());
		env.put("OPENER_LOG", log.getPath());
		String printed = ZenreroFixture.runChild(0, home, env, OpenFileTest.class);
		String file = Files.readAllLines(log.toPath()).get(0);
		// The child printed the downloaded file's path, and the opener got the same path.
		assertTrue(printed, file.endsWith("/open.bin") && printed.contains(file + "\n"));
		// Two opens, from the NZB list and from the Downloads tab, each log the same file once.
		assertEquals(Arrays.asList(file, file), Files.readAllLines(log.toPath()));
	}

	/** Downloads a file of an NZB, opens it from the NZB's list, then from the Downloads tab; prints its path. */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		final File log = new File(System.getenv("OPENER_LOG"));
		final ZenreroFixture z = ZenreroFixture.start(new File(System.getProperty("user.home")));
		// The first-start dialogs are answered in the order they appear.
		z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
		z.click(z.waitForDialog("No Server"), "No");
		z.addLocalServer();
		String group = NntpPoster.newGroup();
		// A single-part yEnc article holding 100 zero bytes.
		final CacheItemPanel nzb = DownloadDecodingTest.openNzb(z, DownloadDecodingTest.nzbFile(group, "open.bin",
				DownloadDecodingTest.post(group, "open.bin", NntpPoster.yencPart("open.bin", new byte[100], 1, 1, 0, 100), 1, 1)), 1);
		final ArticleStatus item = DownloadDecodingTest.select(nzb, "open.bin")[0];
		final DownloadsPanel downloads = z.app.getTabbedPane().getDownloadsPanel();
		ZenreroFixture.onEdt(() -> {
			nzb.download(false, null);
			return null;
		});
		// The file list is read only once the item is finished and its download is no longer busy.
		ZenreroFixture.waitUntil(() -> item.isFinished() && !downloads.getDownload(item).isBusy());
		out.println(downloads.getDownload(item).getFiles()[0].getPath());
		open(nzb.getOpenFileAction(), log, 1);
		ZenreroFixture.onEdt(() -> {
			NzbTabbedPane tabs = z.app.getTabbedPane();
			tabs.setDownloadsVisible(true);
			// The Downloads tab and its first row are selected, so the action there has a row to
			// act on.
			tabs.tabs.getSelectionModel().setSelectedIndex(Arrays.asList(tabs.getTabs()).indexOf(downloads));
			downloads.table.clearSelection();
			downloads.table.setRowSelected(0, true);
			return null;
		});
		open(downloads.getOpenFileAction(), log, 2);
		System.exit(0);
	}

	/** Runs the Open File action on the selected row as its button does, and waits for the opener's line. */
	private static void open(final Action action, final File log, final int lines) throws Exception {
		// Posted without waiting; the test thread waits on the log instead.
		EventQueue.invokeLater(() -> action.actionPerformed(new ActionEvent(action, 0, "of02")));
		// lines is the total so far, since every open adds one line to the same log.
		ZenreroFixture.waitUntil(() -> log.exists() && Files.readAllLines(log.toPath()).size() >= lines);
	}
}
