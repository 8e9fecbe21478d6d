package app.core;

import java.io.IOException;

/**
 * Contains static tables for character mapping.
 */
public class CharTables {
	public static final char[] CHARS = new char[3984 / 2];

	static {
		try {
			ResourceReader.readChars(CHARS, "dc.dat"); }
		catch (IOException ex) {
			throw new RuntimeException(ex.getMessage()); }
	}

	private static final byte[] BYTES = new byte[65536 / 16];

	static {
		try {
			ResourceReader.readBytes(BYTES, "di1.dat"); }
		catch (IOException ex) {
			throw new RuntimeException(ex.getMessage()); }
	}

	private static final int[] INTS = new int[13184 / 4];

	static {
		try {
			ResourceReader.readInts(INTS, "di2.dat"); }
		catch (IOException ex) {
			throw new RuntimeException(ex.getMessage()); }
	}

	private CharTables() {}

	/**
	 * Returns the entry of a character: bits 0-7 its canonical combining class,
	 * bits 8-11 the length of its canonical decomposition (0 if none), bits 12-23
	 * the index of the decomposition in {@link #CHARS}; bit 29 is set if the
	 * character combines with the one before it.
	 */
	public static int lookup(char ch) {
		int b = BYTES[ch >> 4] & 0xFF;
		return INTS[(b << 4) | (ch & 0xF)];
	}
}
