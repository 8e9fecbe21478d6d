package app.core;

/**
 * Feeds characters to a sink in canonical order: each character is replaced
 * by its decomposition, and the combining marks that follow a base character
 * are passed on sorted by their combining class.
 * <p>
 * Reads {@link CharTables#lookup(char)}: bits 0-7 hold the combining class
 * of the character (0 for a base character), bits 8-11 the length of its
 * decomposition (0 if it has none) and bits 12-23 the index of the
 * decomposition in {@link CharTables#CHARS}.
 */
public final class StringMatcher {
	private final DeferredCharWriter out;
	private final boolean decompose;

	/**
	 * @param sink the destination of the characters.
	 * @param decompose whether characters are replaced by their decomposition.
	 */
	public StringMatcher(CharSink sink, boolean decompose) {
		this.out = new DeferredCharWriter(sink);
		this.decompose = decompose;
	}

	/**
	 * Adds a character.
	 */
	public void feed(char ch) {
		final int code = CharTables.lookup(ch);
		final int length = (code >>> 8) & 0xf;
		if (!decompose || length == 0) {
			out.addChar(ch, code & 0xff);
			return;
		}
		final char[] chars = CharTables.CHARS;
		for (int i = (code >>> 12) & 0xfff, end = i + length; i < end; ++i) {
			final char c = chars[i];
			out.addChar(c, CharTables.lookup(c) & 0xff);
		}
	}

	/**
	 * Passes on the held back characters and flushes the sink.
	 */
	public void flush() {
		out.flush();
	}
}
