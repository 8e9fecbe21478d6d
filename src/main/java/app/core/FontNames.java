package app.core;

/**
 * Constructs publication names for logical fonts.
 */
public class FontNames {
	private static final String[] LOGICAL_NAMES = {
		"Dialog",
		"DialogInput",
		"Monospaced",
		"Serif",
		"SansSerif" };

	private FontNames() {}

	/**
	 * Tests if the specified font name is a logical name.
	 * @param name font publication name.
	 * @return <code>true</code> if this font name is logical.
	 */
	public static boolean isLogicalName(String name) {
		for (int j = LOGICAL_NAMES.length - 1; j >= 0; --j) {
			if (LOGICAL_NAMES[j].equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * Loads name of the logical font.
	 * @param name publication name.
	 * @param loader loader instance.
	 * @return localized name or the same name.
	 */
	public static String localizedName(String name, BundleLoader loader) {
		for (int j = LOGICAL_NAMES.length - 1; j >= 0; --j) {
			if (LOGICAL_NAMES[j].equalsIgnoreCase(name)) {
				LocaleProperties bundle = loader.getBundle("/bundles/font chooser");
				return bundle.lookup("font_name." + LOGICAL_NAMES[j]); }
		}
		return name;
	}
}
