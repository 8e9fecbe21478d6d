package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The byte-line and number rules that NNTP replies are read and commands written with. */
public class NntpLineRulesTest {

	private static BufferedLineReader reader(String text) {
		BufferedLineReader reader = new BufferedLineReader();
		// ISO-8859-1 maps each char to one byte, so the test text becomes exactly these bytes on
		// input.
		reader.setInput(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
		return reader;
	}

	private static ByteSegment line(String text) {
		ByteSegment line = new ByteSegment(16);
		// The CRLF is added so the line ends as a server reply line does.
		reader(text + "\r\n").readInto(line);
		return line;
	}

	@Test
	public void linesEndAtCrLfOrLfAndInputEndsWithMinusOne() {
		BufferedLineReader reader = reader("200 news ready\r\nsecond\nlast");
		ByteSegment line = new ByteSegment(4);
		// The count includes the line ending: "200 news ready" is 14 bytes plus CRLF, 16; "second"
		// plus LF is 7; "last" has no ending and gives 4; end of input gives -1. A segment made
		// with 4 still takes the 14-byte line, so the test expects that size to be a starting size
		// only.
		assertEquals(16, reader.readInto(line));
		assertEquals("200 news ready", line.toString());
		assertEquals(7, reader.readInto(line));
		assertEquals("second", line.toString());
		assertEquals(4, reader.readInto(line));
		assertEquals("last", line.toString());
		assertEquals(-1, reader.readInto(line));
	}

	@Test
	public void everyByteReadIsCounted() {
		// An array, because the anonymous listener can only add to a final local.
		final long[] total = new long[1];
		String reply = "211 3 1 3 alt.test\r\n1\r\n2\r\n.\r\n";
		BufferedLineReader reader = reader(reply);
		reader.addListener(new ByteCountConsumer() {
			public void onBytes(long count) {
				total[0] += count;
			}
		});
		ByteSegment line = new ByteSegment(64);
		while (reader.readInto(line) != -1) {
		}
		// The one-byte-per-char encoding makes the string length the byte count, line endings
		// included.
		assertEquals(reply.length(), total[0]);
	}

	@Test
	public void multiLineReplyEndsAtLoneDotOnly() {
		// The lines are "..", ".x", an empty line and ".". A doubled dot, a dot followed by text
		// and a blank line must not end the reply.
		BufferedLineReader reader = reader("..\r\n.x\r\n\r\n.\r\n");
		ByteSegment line = new ByteSegment(8);
		reader.readInto(line);
		assertFalse(line.isDot());
		reader.readInto(line);
		assertFalse(line.isDot());
		reader.readInto(line);
		assertFalse(line.isDot());
		assertTrue(line.isBlank());
		reader.readInto(line);
		assertTrue(line.isDot());
	}

	@Test
	public void groupReplyGivesCodeCountAndUnsignedRange() {
		ByteSegment response = line("211 1234 3000000000 3000001233 alt.binaries.test");
		assertEquals(211, response.parseOctal());
		assertEquals(1234, response.readInt());
		// 3000000000 is above Integer.MAX_VALUE, so readInt returns it wrapped (3000000000 - 2^32
		// = -1294967296). Masking with 0xffffffffL gives the unsigned number back.
		assertEquals(3000000000L, response.readInt() & 0xffffffffL);
		assertEquals(3000001233L, response.readInt() & 0xffffffffL);
	}

	@Test
	public void replyTextFollowsTheCode() {
		ByteSegment response = line("411 No such group  ");
		assertEquals(411, response.parseOctal());
		// Spaces after the text are dropped. A reply that is only a code has a null tail, not an
		// empty one.
		assertEquals("No such group", response.getTail());
		assertNull(line("480").getTail());
	}

	@Test(expected = NumberFormatException.class)
	public void replyWithoutCodeIsRejected() {
		// A line that does not start with digits throws instead of giving a code.
		line("hello").parseOctal();
	}

	@Test
	public void xoverLineIsSplitOnTabs() {
		ArticleHeader header = new ArticleHeader();
		// The tab-separated fields are number, subject, from, date, message-id, references, bytes
		// and lines. The rest of the line goes to extra. 4000000001 does not fit an int, so number
		// is a long.
		header.setPolicy(line("4000000001\tSome post (1/2) \"a.rar\" yEnc\tposter@example.test (Poster)\t"
				+ "Mon, 01 Jan 2001 12:00:00 GMT\t<part1@example.test>\t<ref@example.test>\t"
				+ "384123\t2950\tXref: news alt.binaries.test:4000000001"));
		assertEquals(4000000001L, header.number);
		assertEquals("Some post (1/2) \"a.rar\" yEnc", header.subject.toString());
		assertEquals("poster@example.test (Poster)", header.from.toString());
		assertEquals("Mon, 01 Jan 2001 12:00:00 GMT", header.date.toString());
		assertEquals("<part1@example.test>", header.messageId.toString());
		assertEquals("<ref@example.test>", header.references.toString());
		assertEquals(384123, header.bytes);
		assertEquals(2950, header.lines);
		assertEquals("Xref: news alt.binaries.test:4000000001", header.extra.toString());
	}

	@Test
	public void xoverLineWithEmptyFieldsAndNoExtra() {
		ArticleHeader header = new ArticleHeader();
		// An empty references field stays empty and an empty lines field reads as 0. The trailing
		// tab leaves extra empty.
		header.setPolicy(line("17\tsubject\tfrom\tdate\t<id@x>\t\t100\t\t"));
		assertEquals(17, header.number);
		assertEquals("", header.references.toString());
		assertEquals(100, header.bytes);
		assertEquals(0, header.lines);
		assertEquals("", header.extra.toString());
	}

	@Test
	public void headerValueIsTakenAfterItsName() {
		ByteSegment line = line("Subject:  \t hello world");
		ByteArray value = new ByteArray();
		// The value starts after the name, skipping both the spaces and the tab.
		line.trimLeading("Subject:".length(), value);
		assertEquals("hello world", value.toString());
		// The number is read from the offset on, past the space that follows the name.
		assertEquals(2950, line("Lines: 2950").parseIntAt("Lines:".length()));
	}

	@Test
	public void headerTextKeepsFourByteCharactersAndBadCharsetNames() {
		// The UTF-8 bytes of the emoji are spread one per char, as they come off the wire. toChars
		// must join the four-byte sequence back into one code point, which is two Java chars.
		String emoji = new String("x\uD83D\uDE00y".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		assertEquals("x\uD83D\uDE00y", new ByteArray(emoji).toChars(new TextBuffer(), null).toString());
		// an encoded word whose charset name is not legal is left as it stands
		assertEquals("Re: =?utf 8?Q?caf=C3=A9?= x", new ByteArray("Re: =?utf 8?Q?caf=C3=A9?= x").toChars(new TextBuffer(), null).toString());
	}

	@Test
	public void dateFieldsAreReadAsNumbers() {
		ArticleHeader a = new ArticleHeader();
		ArticleHeader b = new ArticleHeader();
		a.date.set("Mon, 01 Jan 2001 00:00:00 GMT");
		b.date.set("Tue, 2 jan 01 01:02:03 GMT");
		// b is one day plus 1 h 2 min 3 s later: 86400000 + 3723000 ms. This also shows a day
		// without a leading zero, a lower-case month and the two-digit year 01 read as 2001.
		assertEquals(86400000L + 3723000L, b.parseDate() - a.parseDate());
		b.date.set("1 Dec 2001 00:00:00 GMT");
		// With no weekday, 1 Dec is 31+28+31+30+31+30+31+31+30+31+30 = 334 days after 1 Jan 2001.
		assertEquals(334 * 86400000L, b.parseDate() - a.parseDate());
	}

	@Test
	public void commandLineCarriesTheArticleNumberAndCrLf() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CrlfWriter writer = new CrlfWriter(out, false);
		// 8 is a starting size: the finished command is 18 bytes.
		ByteArray command = new ByteArray(8);
		command.append("ARTICLE ");
		// appendNumber takes a long, so article numbers above the int range are written in full.
		command.appendNumber(4000000001L);
		writer.writeLine(command);
		assertEquals("ARTICLE 4000000001\r\n", out.toString("ISO-8859-1"));
	}

	@Test
	public void postedLinesStartingWithDotAreDoubled() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With true, a line starting with a dot is written with the dot doubled, so a reader does
		// not take it as the end.
		CrlfWriter writer = new CrlfWriter(out, true);
		writer.writeLine(".hidden", false);
		writer.writeLine("plain", false);
		// The second argument true writes the line as given: the terminating dot stays single.
		writer.writeLine(".", true);
		assertEquals("..hidden\r\nplain\r\n.\r\n", out.toString("ISO-8859-1"));
	}
}
