package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Files posted to INN 2 (yEnc in two parts, uuencode, a MIME attachment, a quoted-printable text) are listed
 * in the tab of an NZB, queued with its Download action, fetched and decoded into the download directory; a part
 * missing on the server and a damaged yEnc part are reported on the download; a folded X-Face header is kept in the
 * author cache as the bitmap that uncompface gives.
 */
public class DownloadDecodingTest {

	/** A round face with eyes and a smile, drawn for this test and folded as compface prints it. */
	static final String X_FACE = " ,4h`l~8M.GF}t)\"qJZgaF?Se5X)5frF+_=M/qmfjZ:a\"Z-Id:#%VW_ICKtX}J,ydL,D,sz1\r\n" +
		" 1/kmPL|da9I,,35-hSjg^{p}&XD_7M(rE5<.4i5]@MHQ*+G{\\XRf%D%sXi',>GZ}#5mwF/PI[3";

	/** uncompface's bitmap of it: 48 rows of 12 hex digits, the leftmost pixel highest. */
	static final String BITMAP = "00000000000000000000000000001FF800000000FFFF00000003FFFFC000000FF00FF000001F8001F800007E00007E0000F800001F0001F000000F8001E00000078003C0000003C0" +
		"0780000001E00700000000E00F00800100F00E03E007C0701E03E007C0781C07F00FE0381C03E007C0383C03E007C03C38008001001C38000000001C38000000001C38000000001C" +
		"38000000001C38000000001C38000000001C38000000001C3C000000003C1C038001C0381C01800180381E00C00300780E00F00F00700F003FFC00F007001FF800E00780000001E0" +
		"03C0000003C001E00000078001F000000F8000F800001F00007E00007E00001F8001F800000FF00FF0000003FFFFC0000000FFFF000000001FF80000000000000000000000000000";

	static ZenreroFixture z;
	static CacheItemPanel tab;

	@BeforeClass
	public static void listTheGroup() throws Exception {
		z = ZenreroFixture.start();
		z.click(z.waitForDialog("No Server"), "No");
		z.addLocalServer();
		String group = NntpPoster.newGroup();
		byte[] two = data(5000, 1), three = data(9000, 4), bad = NntpPoster.yencPart("bad.bin", data(2000, 5), 1, 1, 0, 2000);
		bad[100] ^= 1;
		String files = nzbFile(group, "two.bin", post(group, "two.bin", NntpPoster.yencPart("two.bin", two, 1, 2, 0, 3000), 1, 2),
				post(group, "two.bin", NntpPoster.yencPart("two.bin", two, 2, 2, 3000, 5000), 2, 2))
				+ nzbFile(group, "uu.bin", post(group, "uu.bin", uuencode("uu.bin", data(4000, 2)), 1, 1))
				+ nzbFile(group, "att.bin", NntpPoster.post(group, "zenrero test - \"att.bin\" (1/1)",
						"MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"XYZ\"\r\n", ("--XYZ\r\nContent-Type: text/plain\r\n\r\n"
								+ "hello\r\n--XYZ\r\nContent-Type: application/octet-stream; name=\"att.bin\"\r\nContent-Transfer-Encoding: base64\r\n"
								+ "Content-Disposition: attachment; filename=\"att.bin\"\r\n\r\n" + Base64.getMimeEncoder().encodeToString(data(3000, 3))
								+ "\r\n--XYZ--\r\n").getBytes("ISO-8859-1")))
				+ nzbFile(group, "note.txt", NntpPoster.post(group, "zenrero test - \"note.txt\" (1/1)", "MIME-Version: 1.0\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: quoted-printable\r\n",
						"caf=C3=A9 au =\r\nlait\r\n".getBytes("ISO-8859-1")))
				// the second part of three.bin is listed in the NZB but was never posted
				+ nzbFile(group, "three.bin", post(group, "three.bin", NntpPoster.yencPart("three.bin", three, 1, 3, 0, 3000), 1, 3),
						"<missing-" + System.nanoTime() + "@zenrero.test>",
						post(group, "three.bin", NntpPoster.yencPart("three.bin", three, 3, 3, 6000, 9000), 3, 3))
				+ nzbFile(group, "bad.bin", post(group, "bad.bin", bad, 1, 1))
				+ nzbFile(group, "face.txt", NntpPoster.post(group, "zenrero test - \"face.txt\" (1/1)", "X-Face:" + X_FACE + "\r\n",
						"hello\r\n".getBytes("ISO-8859-1")))
				+ nzbFile(group, "dash.txt", NntpPoster.post(group, "zenrero test - \"dash.txt\" (1/1)", "MIME-Version: 1.0\r\n"
						+ "Content-Type: application/octet-stream; name=\"dash.txt\"\r\nContent-Transfer-Encoding: 8bit\r\n",
						"one\r\n-- two\r\nthree\r\n".getBytes("ISO-8859-1")))
				+ nzbFile(group, "odd.txt", NntpPoster.post(group, "zenrero test - \"odd.txt\" (1/1)", "MIME-Version: 1.0\r\n"
						+ "Content-Type: text/plain; charset=unknown-8bit\r\nContent-Transfer-Encoding: 8bit\r\n",
						"caf\u00e9 au lait\r\n".getBytes("ISO-8859-1")));
		tab = openNzb(z, files, 9);
	}

	/** The NZB entry of a file whose segments are the articles of the Message-IDs. */
	static String nzbFile(String group, String name, String... ids) {
		StringBuilder nzb = new StringBuilder("<file poster=\"poster@zenrero.test\" date=\"" + System.currentTimeMillis() / 1000 + "\" subject=\"zenrero test - &quot;"
				+ name + "&quot; yEnc (1/" + ids.length + ")\">\n<groups><group>" + group + "</group></groups>\n<segments>\n");
		for (int i = 0; i < ids.length; i++)
			nzb.append("<segment bytes=\"3000\" number=\"" + (i + 1) + "\">" + ids[i].substring(1, ids[i].length() - 1) + "</segment>\n");
		return nzb.append("</segments>\n</file>\n").toString();
	}

	/** Writes an NZB of the entries, opens it as File > Open NZB does, and waits for its list. */
	static CacheItemPanel openNzb(final ZenreroFixture z, String files, final int count) throws Exception {
		final File file = new File(ZenreroFixture.tempDir(), "test.nzb");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n"
				+ files + "</nzb>\n").getBytes("UTF-8"));
		final CacheItemPanel tab = ZenreroFixture.onEdt(() -> {
			z.app.getTabbedPane().openDroppedFiles(new File[] { file });
			TabContent[] tabs = z.app.getTabbedPane().getTabs();
			return (CacheItemPanel) tabs[tabs.length - 1];
		});
		ZenreroFixture.waitUntil(() -> tab.table.getRowCount() >= count);
		return tab;
	}

	static byte[] data(int size, int seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	static String post(String group, String name, byte[] body, int part, int total) throws Exception {
		return NntpPoster.post(group, "zenrero test - \"" + name + "\" yEnc (" + part + "/" + total + ")", "", body);
	}

	static byte[] uuencode(String name, byte[] data) throws Exception {
		StringBuilder uu = new StringBuilder("begin 644 " + name + "\r\n");
		for (int i = 0; i < data.length; i += 45) {
			int n = Math.min(45, data.length - i);
			uu.append((char) (32 + n));
			for (int j = 0; j < n; j += 3) {
				int b = (data[i + j] & 255) << 16 | (j + 1 < n ? data[i + j + 1] & 255 : 0) << 8 | (j + 2 < n ? data[i + j + 2] & 255 : 0);
				for (int k = 18; k >= 0; k -= 6)
					uu.append((char) ((b >> k & 63) == 0 ? '`' : 32 + (b >> k & 63)));
			}
			uu.append("\r\n");
		}
		return uu.append("`\r\nend\r\n").toString().getBytes("ISO-8859-1");
	}

	/** Selects the rows of the named files in the list; returns their items. */
	static ArticleStatus[] select(final ToolPanel list, final String... names) throws Exception {
		return ZenreroFixture.onEdt(() -> {
			ArticleStatus[] found = new ArticleStatus[names.length];
			list.table.clearSelection();
			for (int i = list.table.getRowCount() - 1; i >= 0; i--)
				for (int at = 0; at < names.length; at++)
					if (list.getItemAt(i, false).getName().contains("\"" + names[at] + "\"")) {
						found[at] = list.getItemAt(i, false);
						list.table.setRowSelected(i, true);
					}
			return found;
		});
	}

	/** Chooses Download on the named files of the NZB's list, as the user does, and waits till they are done. */
	static Download[] download(final String... names) throws Exception {
		final ArticleStatus[] items = select(tab, names);
		EventQueue.invokeLater(() -> tab.getDownloadAction().actionPerformed(new ActionEvent(tab, 0, "do05")));
		final DownloadsPanel downloads = z.app.getTabbedPane().getDownloadsPanel();
		ZenreroFixture.waitUntil(() -> {
			for (ArticleStatus item : items) {
				Download d = downloads.getDownload(item);
				if (d == null || d.getState() == GroupStatus.SCHEDULED_FOR_DOWNLOAD || d.isBusy())
					return false;
			}
			return true;
		});
		return ZenreroFixture.onEdt(() -> {
			Download[] result = new Download[items.length];
			for (int i = 0; i < items.length; i++)
				result[i] = downloads.getDownload(items[i]);
			return result;
		});
	}

	static byte[] file(Download d, String name) throws Exception {
		return Files.readAllBytes(new File(d.getFile(), name).toPath());
	}

	@Test
	public void yencInTwoPartsUuencodeAndMimeAttachmentDownloadToTheOriginalFiles() throws Exception {
		Download[] d = download("two.bin", "uu.bin", "att.bin", "note.txt", "dash.txt", "odd.txt");
		for (Download each : d)
			assertEquals(each.getTag(), GroupStatus.DOWNLOADED, each.getState());
		assertArrayEquals(data(5000, 1), file(d[0], "two.bin"));
		assertArrayEquals(data(4000, 2), file(d[1], "uu.bin"));
		assertArrayEquals(data(3000, 3), file(d[2], "att.bin"));
		String note = new String(Files.readAllBytes(d[3].getFiles()[0].toPath()), "UTF-8");
		// the text article with its headers, its quoted-printable body decoded; nothing of the other articles
		assertTrue(note, note.startsWith("Path:") && note.indexOf("Path:", 1) < 0 && note.contains("Subject: zenrero test - \"note.txt\"")
				&& note.endsWith("\r\n\r\ncaf\u00e9 au lait\r\n"));
		// an unencoded attachment goes on past a line that starts with two dashes
		String dash = new String(file(d[4], "dash.txt"), "ISO-8859-1");
		assertTrue(dash, dash.contains("two") && dash.endsWith("three"));
		// a text in a charset that Java does not know is kept, read as ISO-8859-1
		String odd = new String(Files.readAllBytes(d[5].getFiles()[0].toPath()), "UTF-8");
		assertTrue(odd, odd.endsWith("\r\n\r\ncaf\u00e9 au lait\r\n"));
	}

	@Test
	public void aPartMissingOnTheServerLeavesAGapAndIsReported() throws Exception {
		Download d = download("three.bin")[0];
		byte[] got = file(d, "three.bin"), expected = data(9000, 4);
		assertEquals(9000, got.length);
		assertArrayEquals(Arrays.copyOfRange(expected, 0, 3000), Arrays.copyOfRange(got, 0, 3000));
		assertArrayEquals(new byte[3000], Arrays.copyOfRange(got, 3000, 6000));
		assertArrayEquals(Arrays.copyOfRange(expected, 6000, 9000), Arrays.copyOfRange(got, 6000, 9000));
		// DownloadQueue marks partial only what a cancel left undone: this one is downloaded, with the server's answer
		assertEquals(GroupStatus.DOWNLOADED, d.getState());
		assertTrue(d.getTag(), d.getTag().contains("No such article"));
	}

	@Test
	public void aDamagedYencPartIsReportedByItsCrc() throws Exception {
		Download d = download("bad.bin")[0];
		assertTrue(d.getTag(), d.getTag().contains("CRC32"));
	}

	@Test
	public void aFoldedXFaceIsKeptAsTheBitmapOfUncompface() throws Exception {
		Download d = download("face.txt")[0];
		AuthorCache authors = z.app.getStorageManager().getPool();
		IntervalSettings entry = new IntervalSettings();
		assertTrue(authors.readEntry(new TextBuffer(d.getCategory().getLabel()), entry) && entry.isActive());
		ByteBitSet bitmap = new ByteBitSet();
		authors.readFace(entry.getStartTime(), bitmap);
		StringBuilder hex = new StringBuilder();
		for (int pos = 0; pos < 48 * 48; pos += 4) {
			int digit = 0;
			for (int k = 0; k < 4; k++) {
				digit = digit * 2 + (bitmap.getBit(pos + k) ? 1 : 0);
			}
			hex.append(Character.toUpperCase(Character.forDigit(digit, 16)));
		}
		assertEquals(BITMAP, hex.toString());
	}
}
