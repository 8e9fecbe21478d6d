/*
 * Reads a MIME article body from the NNTP connection and hands each recognised part to the
 * download worker. parse starts from the article's top-level header: content type code 21 is split
 * into parts on its boundary, and anything else is treated as one part with the empty NO_BOUNDARY.
 * Every reader works on the connection's single response segment, which each read refills in
 * place, so after a nested call that segment still holds the line where that call stopped, and the
 * caller tests it for the dot terminator or a closing boundary. Decoded file data goes to streams
 * from sink.createBody, and the 4096-byte buffer is lent to each stream while copying.
 */
package app.core;

import java.io.IOException;

/**
 * Accepts input in MIME format, which packages data into binary
 * attachments that are recognized by mailer software.
 */
public class MimeDecoder implements Icons {
	private final DownloadWorker sink;
	private final PartHeader headers = new PartHeader();
	private final byte[] buffer = new byte[4096];
	/**
	 * Zero-length boundary for single-part bodies; copyBody uses its size of 0 to stop only at the
	 * dot line.
	 */
	private static final ByteSegment NO_BOUNDARY = new ByteSegment(0);

	public MimeDecoder(DownloadWorker sink) {
		this.sink = sink; }

	public PartHeader getHeaders() {
		return headers; }

	public void reset() {}

	public void parse(DownloadItem item, NntpConnection input) throws IOException {
		if (headers.getContentType() == 21)
			parseMultipart(item, input, headers);
		else parsePart(item, input, headers, NO_BOUNDARY);
	}

	private void parseMultipart(DownloadItem item, NntpConnection input, PartHeader part) throws IOException {
		ByteSegment boundary = part.getBoundary();
		// Without a boundary nothing is read and the body is left on the connection.
		if (boundary == null || boundary.getSize() == 0)
			return; // invalid headers
		ByteSegment line = input.getResponse();
		BufferedLineReader reader = input.getReader();
		DownloadWorker sink = this.sink;
		int size = boundary.getSize();
		sink.readRawChunk(reader, line);
		READ_LOOP:
		while (!line.isDot()) {
			// Lines other than "--" plus the boundary are preamble or skipped part content and are
			// read past.
			if (!line.startsWith("--") || !line.regionMatches(2, boundary, 0, size))
				 sink.readRawChunk(reader, line);
			else { // found boundary
				// The closing delimiter is "--", the boundary, then "--", so its length is the
				// boundary size plus 4: boundary "xyz" gives "--xyz--", 7 bytes.
				if (line.getSize() == size + 4 && line.endsWith("--")) // end
					return;
				PartHeader header = null;
				while (true) {
					sink.readChunk(reader, line);
					if (line.isDot())
						return;
					if (line.getSize() == 0) { // end headers
						// A part with none of the three recognised headers is not parsed; the
						// outer loop reads past its body to the next boundary.
						if (header == null)
							continue READ_LOOP;
						parsePart(item, input, header, boundary);
						// parsePart leaves its stopping line in the shared segment, so the
						// terminator and closing delimiter are checked here before the next scan.
						if (line.isDot())
							return;
						if (line.startsWith("--") && line.regionMatches(2, boundary, 0, size) && line.getSize() == size + 4 && line.endsWith("--"))
							return;
						continue READ_LOOP;
					} else if (line.startsWithIgnoreCase("Content-Transfer-Encoding:")) {
						if (header == null)
							header = new PartHeader();
						header.parseTransferEncoding(line);
					} else if (line.startsWithIgnoreCase("Content-Type:")) {
						if (header == null)
							header = new PartHeader();
						header.parseContentType(line);
					} else if (line.startsWithIgnoreCase("Content-Disposition:")) {
						if (header == null)
							header = new PartHeader();
						header.parseDisposition(line);
					}
				}
			}
		}
	}

	private void parsePart(DownloadItem item, NntpConnection input, PartHeader part, ByteSegment boundary) throws IOException {
		ByteSegment line = input.getResponse();
		DownloadWorker sink = this.sink;
		int size = boundary.getSize();
		switch (part.getContentType()) {
			case 21:
				parseMultipart(item, input, part);
				break;
			case 23:
			case 24:
			case 25:
			case 26: {
				String name = part.getFileName();
				int enc = part.getEncoding();
				// Named file parts are decoded only for encoding codes 0 and 1; others fall
				// through to the raw copy below.
				if (!TextUtils.isEmpty(name)) {
					if (enc == 0 || enc == 1)
						decodePart(item, input, part, boundary, name); }
				break; }
			case 27: {
				String name = part.getFileName();
				int enc = part.getEncoding();
				if (!TextUtils.isEmpty(name)) {
					if (enc == 0 || enc == 1)
						decodePart(item, input, part, boundary, name); }
				else item.getInfo().loadHeader(part);
				break; }
				}
		// If decoding already stopped on the dot line or a boundary, there is nothing left of this
		// part to copy.
		if (line.isDot())
			return; // EOF reached
		if (line.startsWith("--") && line.regionMatches(2, boundary, 0, size))
			return; // boundary
		BufferedLineReader reader = input.getReader();
		BufferedRandomAccessFile output = item.getInfo();
		// Each line read, the boundary line included, goes to update; commit runs only when a
		// boundary ends the loop, not when the dot line is reached.
		do {
			sink.readRawChunk(reader, line);
			if (line.isDot())
				return; // EOF
			output.update(line);
		} while (!line.startsWith("--") || !line.regionMatches(2, boundary, 0, size));
		output.commit();
	}

	private void decodePart(DownloadItem item, NntpConnection input, PartHeader header, ByteSegment boundary, String name)
			throws IOException {
		int encoding = header.getEncoding();
		assert encoding == 0 || encoding == 1 : encoding;
		SpoolingOutputStream output = sink.createBody(item);
		output.setTag(name);
		switch (encoding) {
			// Code 0 copies lines unchanged; code 1 passes each line through writeBase64Decoded.
			case 0: copyBody(item, input, output, boundary); break;
			case 1: copyBodyCounted(item, input, output, boundary, 0L); break;
			default: assert false : encoding;
		}
	}

	private void copyBody(DownloadItem item, NntpConnection input, SpoolingOutputStream output, ByteSegment boundary)
			throws IOException {
		try {
			BufferedLineReader reader = input.getReader();
			ByteSegment line = input.getResponse();
			DownloadWorker sink = this.sink;
			output.setBuffer(buffer);
			int size = boundary.getSize();
			while (true) {
				sink.readRawChunk(reader, line);
				// The size check means a body without a boundary ends only at the dot line, so its
				// lines starting with "--" are kept.
				if (line.isDot() || size > 0 && line.startsWith("--") && line.regionMatches(2, boundary, 0, size))
					return; // EOF reached
				line.appendTo(output); }
		} finally {
			// The shared buffer is detached in finally so the stream never keeps it after a return
			// or an exception.
			output.setBuffer(null); }
	}

	private void copyBodyCounted(
			DownloadItem item,
			NntpConnection input,
			SpoolingOutputStream output,
			ByteSegment boundary,
			long total) throws IOException {
		try {
			BufferedLineReader reader = input.getReader();
			ByteSegment line = input.getResponse();
			DownloadWorker sink = this.sink;
			output.setBuffer(buffer);
			int size = boundary.getSize();
			while (true) {
				sink.readRawChunk(reader, line);
				if (line.isDot() || (line.startsWith("--") && line.regionMatches(2, boundary, 0, size)))
					return; // EOF reached
				total += line.writeBase64Decoded(output); }
		} finally {
			output.setBuffer(null); }
	}
}
