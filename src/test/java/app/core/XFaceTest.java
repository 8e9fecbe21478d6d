package app.core;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** X-Face headers decode to the bitmaps that uncompface gives. */
public class XFaceTest {

	/** A round face with eyes and a smile, drawn for this test and encoded by compface. */
	private static final String X_FACE = " ,4h`l~8M.GF}t)\"qJZgaF?Se5X)5frF+_=M/qmfjZ:a\"Z-Id:#%VW_ICKtX}J,ydL,D,sz1" +
		" 1/kmPL|da9I,,35-hSjg^{p}&XD_7M(rE5<.4i5]@MHQ*+G{\\XRf%D%sXi',>GZ}#5mwF/PI[3";

	/** uncompface's bitmap of it: 48 rows of 12 hex digits, the leftmost pixel highest. */
	private static final String BITMAP = "00000000000000000000000000001FF800000000FFFF00000003FFFFC000000FF00FF000001F8001F800007E00007E0000F800001F0001F000000F8001E00000078003C0000003C0" +
		"0780000001E00700000000E00F00800100F00E03E007C0701E03E007C0781C07F00FE0381C03E007C0383C03E007C03C38008001001C38000000001C38000000001C38000000001C" +
		"38000000001C38000000001C38000000001C38000000001C3C000000003C1C038001C0381C01800180381E00C00300780E00F00F00700F003FFC00F007001FF800E00780000001E0" +
		"03C0000003C001E00000078001F000000F8000F800001F00007E00007E00001F8001F800000FF00FF0000003FFFFC0000000FFFF000000001FF80000000000000000000000000000";

	@Test
	public void xFaceHeaderDecodesToTheBitmapOfUncompface() {
		byte[] line = ("X-Face:" + X_FACE).getBytes(StandardCharsets.ISO_8859_1);
		ByteBitSet bitmap = new ByteBitSet();
		new ImageDecoder().decode(line, "X-Face:".length(), line.length, bitmap);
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
