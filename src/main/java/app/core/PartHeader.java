package app.core;

import java.nio.charset.StandardCharsets;

/**
 * The MIME headers of an article or of one part of a multipart body: its
 * content type, transfer encoding, charset, boundary and file name.
 */
public class PartHeader {

	// content types
	private static final int NONE = 0;
	private static final int MULTIPART = 21;
	private static final int PARTIAL = 22;
	private static final int APPLICATION = 23;
	private static final int IMAGE = 24;
	private static final int AUDIO = 25;
	private static final int VIDEO = 26;
	private static final int TEXT = 27;
	private static final int OTHER = 28;

	private static final String[] TYPE_NAMES = {
		"multipart/", "message/partial", "application/", "image/", "audio/", "video/", "text/" };

	private static final int[] TYPES = {
		MULTIPART, PARTIAL, APPLICATION, IMAGE, AUDIO, VIDEO, TEXT };

	// transfer encodings: 0 7bit, 8bit or binary, 1 base64, 3 quoted-printable, 4 uuencode
	private static final String[] ENCODING_NAMES = {
		"7bit", "binary", "base64", "quoted-printable", "x-uuencode", "8bit", "uuencode" };

	private static final int[] ENCODINGS = { 0, 0, 1, 3, 4, 0, 4 };

	private int contentType;

	private int encoding;

	private String charset;

	private ByteSegment boundary;

	private String fileName;

	public PartHeader() {
		reset();
	}

	public void reset() {
		contentType = NONE;
		encoding = 0;
		charset = null;
		boundary = null;
		fileName = null;
	}

	/**
	 * Reads a "Content-Type:" line.
	 */
	public void parseContentType(ByteSegment line) {
		String value = valueOf(line);
		String type = value;
		int semicolon = value.indexOf(';');
		if (semicolon >= 0)
			type = value.substring(0, semicolon);
		type = type.trim().toLowerCase();
		contentType = OTHER;
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (type.startsWith(TYPE_NAMES[i])) {
				contentType = TYPES[i];
				break;
			}
		}
		String s = parameter(value, "charset");
		if (s != null)
			charset = s;
		s = parameter(value, "boundary");
		if (s != null) {
			byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
			boundary = new ByteSegment(bytes, 0, bytes.length);
		}
		s = parameter(value, "name");
		if (s != null && fileName == null)
			fileName = s;
	}

	/**
	 * Reads a "Content-Transfer-Encoding:" line.
	 */
	public void parseTransferEncoding(ByteSegment line) {
		String value = valueOf(line).toLowerCase();
		encoding = 0;
		for (int i = 0; i < ENCODING_NAMES.length; i++) {
			if (value.equals(ENCODING_NAMES[i])) {
				encoding = ENCODINGS[i];
				break;
			}
		}
	}

	/**
	 * Reads a "Content-Disposition:" line.
	 */
	public void parseDisposition(ByteSegment line) {
		String s = parameter(valueOf(line), "filename");
		if (s != null)
			fileName = s;
	}

	public int getContentType() {
		return contentType;
	}

	public int getEncoding() {
		return encoding;
	}

	public String getCharset() {
		return charset;
	}

	public ByteSegment getBoundary() {
		return boundary;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns true if the body is a MIME body: multipart, or an attachment.
	 */
	public boolean hasPayload() {
		return contentType == MULTIPART
			|| (contentType >= APPLICATION && contentType <= VIDEO)
			|| (contentType == TEXT && fileName != null);
	}

	/**
	 * Returns true if the article is one part of a message (message/partial),
	 * whose own headers follow the article headers.
	 */
	public boolean isPartial() {
		return contentType == PARTIAL;
	}

	/** Returns the text after the colon of a header line. */
	private static String valueOf(ByteSegment line) {
		String text = line.toString();
		int colon = text.indexOf(':');
		return text.substring(colon + 1).trim();
	}

	/** Returns the value of a "name=value" parameter, without quotes, or null. */
	private static String parameter(String value, String name) {
		String lower = value.toLowerCase();
		int index = 0;
		while ((index = lower.indexOf(name, index)) >= 0) {
			int start = index + name.length();
			boolean atStart = index == 0 || lower.charAt(index - 1) == ';'
				|| Character.isWhitespace(lower.charAt(index - 1));
			int equals = start;
			while (equals < lower.length() && Character.isWhitespace(lower.charAt(equals)))
				equals++;
			if (atStart && equals < lower.length() && lower.charAt(equals) == '=') {
				start = equals + 1;
				while (start < value.length() && Character.isWhitespace(value.charAt(start)))
					start++;
				if (start < value.length() && value.charAt(start) == '"') {
					int end = value.indexOf('"', start + 1);
					return value.substring(start + 1, end < 0 ? value.length() : end);
				}
				int end = value.indexOf(';', start);
				return value.substring(start, end < 0 ? value.length() : end).trim();
			}
			index = start;
		}
		return null;
	}
}
