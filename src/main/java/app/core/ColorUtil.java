package app.core;

import java.awt.Color;

/**
 * Static helpers to derive colors from each other.
 */
public final class ColorUtil {

	private ColorUtil() {}

	/** Returns the distance of two colors in the RGB cube, from 0 to about 441. */
	public static int distance(Color a, Color b) {
		int dr = a.getRed() - b.getRed();
		int dg = a.getGreen() - b.getGreen();
		int db = a.getBlue() - b.getBlue();
		return (int) Math.sqrt(dr * dr + dg * dg + db * db);
	}

	/** Moves a color toward black, keeping the given fraction of its distance to black. */
	public static Color darken(Color c, float factor) {
		return new Color(Math.round(c.getRed() * factor), Math.round(c.getGreen() * factor),
				Math.round(c.getBlue() * factor), c.getAlpha());
	}

	/** Moves a color toward white, keeping the given fraction of its distance to white. */
	public static Color lighten(Color c, float factor) {
		return new Color(255 - Math.round((255 - c.getRed()) * factor), 255 - Math.round((255 - c.getGreen()) * factor),
				255 - Math.round((255 - c.getBlue()) * factor), c.getAlpha());
	}

	/** Returns a slightly different shade of a background color, for alternate rows. */
	public static Color tint(Color c) {
		if (distance(c, Color.white) < distance(c, Color.black))
			return darken(c, 0.94f);
		return lighten(c, 0.9f);
	}
}
