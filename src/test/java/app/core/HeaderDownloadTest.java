package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Go in the Articles tab downloads a newsgroup's headers from INN 2 and lists its multi-part posts as
 * complete and incomplete files; a filter of the newsgroup sends a post to the Rejected list.
 */
public class HeaderDownloadTest {

	@Test
	public void postsArriveAsCompleteAndIncompleteFilesAndAFilterRejects() throws Exception {
		final ZenreroFixture z = ZenreroFixture.start();
		final NewsServer server = z.addLocalServer();
		final String group = NntpPoster.newGroup();
		// Bytes i * 7 cut to a byte, so the parts differ in content; 3000 splits evenly into 2 and
		// into 3 parts.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		// complete.bin gets both of its 2 parts, partial.bin lacks part 2 of 3, and spam.bin is a
		// single part whose subject holds the filter's text.
		post(group, "complete.bin", data, 1, 2);
		post(group, "complete.bin", data, 2, 2);
		post(group, "partial.bin", data, 1, 3);
		post(group, "partial.bin", data, 3, 3);
		post(group, "spam.bin", data, 1, 1);

		// subscribe as the newsgroup dialogs do, accept by default and reject "spam" by a filter of the
		// newsgroup as the filter lists do, then choose server and newsgroup in the Articles tab
		ZenreroFixture.onEdt(() -> {
			Newsgroup newsgroup = server.addGroupNamed(group);
			server.notifyServerChanged();
			z.app.getFilterManager().setDefaultFilterAction(1);
			ArticleFilter filter = new ArticleFilter();
			filter.setName("no spam");
			filter.setSubject("spam");
			filter.setAction(2);
			z.app.getSerializer().addFilter(filter);
			z.app.getSerializer().getFilterList(newsgroup).insertFilter(0, filter);
			return null;
		});
		final ArticleTabPanel tab = z.chooseGroup(server, group);
		// keep the incomplete files in the lists: Discard None in the header options
		ZenreroFixture.onEdt(() -> {
			tab.getHeaderOptions().getHeaderOptions().discardNoneButton.activate();
			return null;
		});
		z.click(tab, "Go");
		// Waits for the two accepted files; the rejected list is read only once the tab is no
		// longer busy.
		ZenreroFixture.waitUntil(() -> !tab.isBusy() && tab.getAcceptedPanel().table.getRowCount() >= 2);

		Map<String, ArticleStatus> accepted = rows(tab.getAcceptedPanel());
		assertEquals(accepted.keySet().toString(), 2, accepted.size());
		assertTrue(accepted.get("complete.bin").isComplete());
		// A complete file's progress must equal the sum of the byte counts the server reports for
		// its articles.
		assertEquals(overviewBytes(group, "complete.bin"), accepted.get("complete.bin").getProgress());
		assertFalse(accepted.get("partial.bin").isComplete());
		Map<String, ArticleStatus> rejected = rows(tab.getRejectedPanel());
		assertEquals(rejected.keySet().toString(), 1, rejected.size());
		assertTrue(rejected.containsKey("spam.bin"));
	}

	private static void post(String group, String name, byte[] data, int part, int total) throws Exception {
		// Every part but the last is data.length / total bytes, and the last also takes the
		// remainder: 3000 in 7 parts gives six of 428 and one of 432.
		int size = data.length / total;
		NntpPoster.post(group, "zenrero test - \"" + name + "\" yEnc (" + part + "/" + total + ")", "",
				NntpPoster.yencPart(name, data, part, total, (part - 1) * size, part == total ? data.length : part * size));
	}

	/** The sum of the bytes (field 6 of XOVER) of the articles of the group whose subjects hold the text. */
	private static long overviewBytes(String group, String text) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 119)) {
			// ISO-8859-1 maps each byte to one character, so no overview line fails to decode.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			// Skips the greeting, then one status line per command; the XOVER lines follow until
			// the lone ".".
			in.readLine();
			for (String command : new String[] { "MODE READER", "GROUP " + group, "XOVER 1-" }) {
				socket.getOutputStream().write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				in.readLine();
			}
			long sum = 0L;
			// Field 1 is the subject, field 6 the byte count.
			for (String line = in.readLine(); !line.equals("."); line = in.readLine())
				if (line.split("\t")[1].contains(text))
					sum += Long.parseLong(line.split("\t")[6]);
			return sum;
		}
	}

	/** The files of a list by their names (the names in quotes of the subjects). */
	private static Map<String, ArticleStatus> rows(final ToolPanel list) throws Exception {
		return ZenreroFixture.onEdt(() -> {
			Map<String, ArticleStatus> rows = new HashMap<String, ArticleStatus>();
			// Runs backwards, so of two rows with the same name the first one is kept; a name
			// without quotes is kept whole.
			for (int i = list.table.getRowCount() - 1; i >= 0; i--) {
				ArticleStatus item = list.getItemAt(i, false);
				rows.put(item.getName().replaceAll(".*\"(.*)\".*", "$1"), item);
			}
			return rows;
		});
	}
}
