package app.core;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Decodes yEnc encoded body content: the {@code =ybegin} line, an optional
 * {@code =ypart} line, the encoded lines and the {@code =yend} line, whose
 * CRC32 is checked against the decoded data.
 */
public class YencDecoder {
	/** The worker that creates the body chunks and reads the lines. */
	private final DownloadWorker sink;

	/** Extracts the key/value pairs of the header lines. */
	private final KeyValueParser parser = new KeyValueParser(this);

	/** The checksum of the decoded data. */
	private final CRC32 crc = new CRC32();

	/** The buffer attached to the body chunk while decoding. */
	private final byte[] buffer = new byte[4096];

	/** The values of the =ybegin line. */
	private String fileName;
	private int part;
	private int total;

	public YencDecoder(DownloadWorker sink) {
		this.sink = sink;
	}

	public void reset() {
		fileName = null;
		part = 0;
		total = 0;
		crc.reset();
	}

	/**
	 * Reads the {@code =ybegin} line.
	 *
	 * @return true if the line starts yEnc data with a file name.
	 */
	public boolean parseHeader(ByteSegment line) {
		if (!line.startsWith("=ybegin "))
			return false;
		reset();
		try {
			parser.reset(line.toString(), 8);
			NumericField field;
			while ((field = parser.next()) != null) {
				String key = field.getText();
				if ("name".equals(key))
					fileName = field.getDigits();
				else if ("part".equals(key))
					part = field.asInt();
				else if ("total".equals(key))
					total = field.asInt();
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return !TextUtils.isEmpty(fileName);
	}

	/**
	 * Decodes the lines after the {@code =ybegin} line up to the
	 * {@code =yend} line into a new body chunk of the item.
	 *
	 * @throws DecodeException if the data do not match the CRC32 of the
	 *             {@code =yend} line, or the article ends without it.
	 */
	public void decode(DownloadItem item, NntpConnection connection) throws IOException {
		SpoolingOutputStream out = sink.createBody(item);
		try {
			out.setTag(fileName);
			out.setBuffer(buffer);
			BufferedLineReader reader = connection.getReader();
			ByteSegment line = connection.getResponse();
			while (true) {
				sink.readRawChunk(reader, line);
				if (line.isDot())
					throw new DecodeException(fileName + ": =yend missing");
				if (line.startsWith("=ypart "))
					continue;
				if (line.startsWith("=yend")) {
					try {
						checkTrailer(line);
					} catch (DecodeException e) {
						// read the rest of the article: the connection goes back to the pool
						while (!line.isDot())
							sink.readRawChunk(reader, line);
						throw e;
					}
					return;
				}
				line.writeYencDecoded(out, crc);
			}
		} finally {
			out.setBuffer(null);
		}
	}

	/**
	 * Compares the CRC32 of the {@code =yend} line with the decoded data: the
	 * part CRC (pcrc32) of a multi-part file, or the file CRC (crc32) of a
	 * single part.
	 */
	private void checkTrailer(ByteSegment line) throws DecodeException {
		long expected = -1;
		try {
			parser.reset(line.toString(), 5);
			NumericField field;
			while ((field = parser.next()) != null) {
				String key = field.getText();
				if ("pcrc32".equals(key))
					expected = field.asHexLong();
				else if ("crc32".equals(key) && (part == 0 || total == 1) && expected < 0)
					expected = field.asHexLong();
			}
		} catch (NumberFormatException e) {
			throw new DecodeException(fileName + ": bad =yend line");
		}
		if (expected >= 0 && expected != crc.getValue()) {
			throw new DecodeException(fileName + (part > 0 ? " part " + part : "")
				+ ": CRC32 " + Long.toHexString(crc.getValue()) + " instead of " + Long.toHexString(expected));
		}
	}
}
