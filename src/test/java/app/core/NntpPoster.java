package app.core;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Makes groups on the INN 2 server at 127.0.0.1:119 and posts articles to it, for the tests that then
 * read them through Zenrero's own classes.
 */
final class NntpPoster {

	private NntpPoster() {
	}

	/** Makes a group with a name of its own ("alt.binaries.test." and a random suffix) and returns it. */
	static String newGroup() throws Exception {
		// Twelve hex digits of a random UUID, dashes removed, so each test gets a group no earlier
		// run has used.
		String name = "alt.binaries.test.g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		Process p = new ProcessBuilder("/usr/lib/news/bin/ctlinnd", "newgroup", name, "y")
				.redirectErrorStream(true).start();
		// The output is read before waitFor, so a full pipe cannot stall the process; stderr is
		// merged so a failure message includes it.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
		if (p.waitFor() != 0)
			throw new IOException("ctlinnd newgroup " + name + " failed: " + output);
		return name;
	}

	/** Posts an article whose body is the given text (lines end in LF or CRLF); returns its Message-ID. */
	static String post(String group, String subject, String body) throws IOException {
		return post(group, subject, "", body.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Posts an article with extra header lines (each ending in CRLF) and the given body bytes; returns
	 * its Message-ID.
	 */
	static String post(String group, String subject, String extraHeaders, byte[] body) throws IOException {
		// A fresh Message-ID makes each post a new article and lets the caller find it.
		String id = "<" + UUID.randomUUID() + "@zenrero.test>";
		Socket socket = new Socket("127.0.0.1", 119);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			// The greeting and the MODE READER reply may both carry either 200 or 201, so only the
			// leading digit is checked.
			expect(in, "2");
			send(out, "MODE READER\r\n");
			expect(in, "2");
			send(out, "POST\r\n");
			expect(in, "340");
			ByteArrayOutputStream article = new ByteArrayOutputStream();
			// The CRLF after extraHeaders is the empty line that ends the header. extraHeaders
			// must be empty or end in CRLF.
			String head = "From: Poster <poster@zenrero.test>\r\nNewsgroups: " + group + "\r\nSubject: " + subject
					+ "\r\nMessage-ID: " + id + "\r\n" + extraHeaders + "\r\n";
			article.write(head.getBytes(StandardCharsets.ISO_8859_1));
			int start = 0;
			// The loop runs to body.length inclusive, so a last line without LF is still written.
			for (int i = 0; i <= body.length; i++) {
				if (i == body.length || body[i] == '\n') {
					// A CR before the LF is dropped, so LF and CRLF lines both end in exactly one
					// CRLF.
					int end = i > start && body[i - 1] == '\r' ? i - 1 : i;
					// A body ending in LF, or an empty body, has no line left here; without the
					// break an extra empty line would be posted.
					if (i == body.length && start == i)
						break;
					// Dot-stuffing: a body line starting with "." is sent with two, so the lone
					// "." below stays the only end marker.
					if (end > start && body[start] == '.')
						article.write('.');
					article.write(body, start, end - start);
					article.write('\r');
					article.write('\n');
					start = i + 1;
				}
			}
			article.write(".\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.write(article.toByteArray());
			out.flush();
			expect(in, "240");
			// The QUIT reply is not awaited; the finally block closes the socket either way.
			send(out, "QUIT\r\n");
		}
		finally {
			socket.close();
		}
		return id;
	}

	/**
	 * Injects an article through rnews, as a news feed does, with the header lines (From and Subject, each
	 * ending in LF) as given: INN's reader refuses raw 8-bit bytes in headers. Returns its Message-ID.
	 */
	static String inject(String group, byte[] headers) throws Exception {
		String id = "<" + UUID.randomUUID() + "@zenrero.test>";
		Process p = new ProcessBuilder("su", "news", "-s", "/bin/sh", "-c", "/usr/lib/news/bin/rnews -N")
				.redirectErrorStream(true).start();
		OutputStream out = p.getOutputStream();
		// rnews takes LF line endings.
		out.write(("Path: test\nNewsgroups: " + group + "\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(headers);
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		out.write(("Message-ID: " + id + "\nDate: " + date + "\n\nbody\n").getBytes(StandardCharsets.ISO_8859_1));
		// Closing stdin ends the article; waitFor would not return while rnews still waits for
		// input.
		out.close();
		if (p.waitFor() != 0)
			throw new IOException("rnews failed for " + id);
		return id;
	}

	/** The body of one yEnc part of data (part numbers from 1; one part: total 1). */
	static byte[] yencPart(String name, byte[] data, int part, int total, int begin, int end) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String header = total > 1
				? "=ybegin part=" + part + " total=" + total + " line=128 size=" + data.length + " name=" + name + "\r\n"
						+ "=ypart begin=" + (begin + 1) + " end=" + end + "\r\n"
				: "=ybegin line=128 size=" + data.length + " name=" + name + "\r\n";
		// header.length() equals its byte count in ISO-8859-1.
		out.write(header.getBytes(StandardCharsets.ISO_8859_1), 0, header.length());
		int column = 0;
		for (int i = begin; i < end; i++) {
			// yEnc adds 42 mod 256: byte 0 becomes 42, byte 214 becomes 0.
			int c = (data[i] + 42) & 0xFF;
			// NUL, LF, CR and "=" are always escaped. A "." is escaped only in column 0, where it
			// would read as a dot line. The escape adds 64 mod 256, and the "=" takes a column.
			if (c == 0 || c == '\n' || c == '\r' || c == '=' || (c == '.' && column == 0)) {
				out.write('=');
				c = (c + 64) & 0xFF;
				column++;
			}
			out.write(c);
			if (++column >= 128) {
				out.write('\r');
				out.write('\n');
				column = 0;
			}
		}
		// Ends a last line shorter than 128 columns; a body that ends at exactly 128 already has
		// its CRLF.
		if (column > 0) {
			out.write('\r');
			out.write('\n');
		}
		CRC32 crc = new CRC32();
		// The CRC covers only this part's bytes. For a single part (0 to data.length) it is the
		// whole file's crc32.
		crc.update(data, begin, end - begin);
		// %08x pads the CRC to eight hex digits.
		String trailer = total > 1
				? "=yend size=" + (end - begin) + " part=" + part + " pcrc32=" + String.format("%08x", crc.getValue()) + "\r\n"
				: "=yend size=" + data.length + " crc32=" + String.format("%08x", crc.getValue()) + "\r\n";
		out.write(trailer.getBytes(StandardCharsets.ISO_8859_1), 0, trailer.length());
		return out.toByteArray();
	}

	private static void send(OutputStream out, String line) throws IOException {
		out.write(line.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private static void expect(BufferedReader in, String code) throws IOException {
		String line = in.readLine();
		// null means the server closed the connection before replying.
		if (line == null || !line.startsWith(code))
			throw new IOException("expected " + code + ", got " + line);
	}
}
