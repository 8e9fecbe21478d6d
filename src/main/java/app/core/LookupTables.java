package app.core;

import java.io.IOException;

public class LookupTables {

	// --- Code table ---
	public static final int[] codeTable = new int[3935];
	static {
		try {
			ResourceReader.readInts(codeTable, "ce.dat");
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	// --- Offsets into the value table ---
	private static final short[] indexTable;
	static {
		indexTable = new short[(2048)];
		try {
			ResourceReader.readShorts(indexTable, "ci1.dat");
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	// --- Value table ---
	private static final int[] valueTable;
	static {
		valueTable = new int[(10615)];
		try {
			ResourceReader.readInts(valueTable, "ci2.dat");
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	private LookupTables() {
	}

	// --- Value lookup ---
	public static int lookup(int arg) {
		// the high bits select an offset, the low five bits index from it
		return valueTable[(indexTable[(arg >> (5))] & 0xFFFF)
				+ (arg & ((1 << 5) - 1))];
	}
}
