package app.core;

import java.io.IOException;

/**
 * Contains static tables for character mapping.
 */
public class CharTables {
	public static final char[] CHARS = new char[3984 / 2];

	static {
		try {
			ResourceReader.load(CHARS, "dc.dat"); }
		catch (IOException ex) {
			throw new RuntimeException(ex.getMessage()); }
	}

	private static final byte[] BYTES = new byte[65536 / 16];

	static {
		try {
			ResourceReader.load(BYTES, "di1.dat"); }
		catch (IOException ex) {
			throw new RuntimeException(ex.getMessage()); }
	}

	private static final int[] INTS = new int[13184 / 4];

	static {
		try {
			ResourceReader.load(INTS, "di2.dat"); }
		catch (IOException ex) {
			throw new RuntimeException(ex.getMessage()); }
	}

	private CharTables() {}

	public static int lookup(char ch) {
		int b = BYTES[ch >> 4] & 0xFF;
		return INTS[(b << 4) | (ch & 0xF)];
	}
}
