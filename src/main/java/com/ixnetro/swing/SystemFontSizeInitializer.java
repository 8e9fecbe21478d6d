/*
 * Resizes the current look-and-feel's default fonts. Text-style controls take the size of the
 * option pane message font, and button-style controls take the size of the option pane button
 * font. init picks each reference size, then scaleFonts rewrites every listed key whose size
 * differs. getScaledFont keeps a list of original/derived pairs shared by both passes, so keys
 * that hold an equal font get one derived instance.
 */
package com.ixnetro.swing;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Reads the system font and font size and applies those settings to Swing controls.
 */
public class SystemFontSizeInitializer {

	private SystemFontSizeInitializer() {
	}

	private static void scaleFonts(final UIDefaults defaults, final String[] keys, final float size, final ArrayList scaledFonts) {
		for (int index = keys.length - 1; index >= 0; index--) {
			Font keyFont = defaults.getFont(keys[index]);
			// Keys with no font, or with a font already at the target size, are left as they are.
			if (keyFont != null && keyFont.getSize2D() != size) {
				Font scaledFont = getScaledFont(keyFont, size, scaledFonts);
				defaults.put(keys[index], scaledFont);
			}
		}
	}

	/**
	 * Searches the pair list by equals and returns the stored derived font on a hit. On a miss it
	 * derives a font of the given size and records the new pair.
	 */
	private static Font getScaledFont(final Font oldFont, final float size, final ArrayList scaledFonts) {
		for (int index = scaledFonts.size() - 1; index >= 0; index--) {
			Font[] cachedFont = (Font[]) scaledFonts.get(index);
			// reuse a font that was already scaled
			if (oldFont.equals(cachedFont[0])) {
				return cachedFont[1];
			}
		}

		Font scaledFont = oldFont.deriveFont(size);
		scaledFonts.add(new Font[] { oldFont, scaledFont });
		return scaledFont;
	}

	@SuppressWarnings("unchecked")
	public static void init() {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		// create the cache of scaled fonts
		ArrayList scaledFonts = new ArrayList(4);
		// get the system font and font-size
		Font systemFont = defaults.getFont("OptionPane.messageFont");
		// Without a message font the text controls keep their sizes, but the button pass below
		// still runs.
		if (systemFont != null) {
			final float size = systemFont.getSize2D();
			String[] keys = { "Label.font", "List.font", "Panel.font",
					"PasswordField.font", "Spinner.font", "TabbedPane.font",
					"Table.font", "TableHeader.font", "Tree.font", "TextArea.font",
					"TextPane.font", "TextField.font" };
			scaleFonts(defaults, keys, size, scaledFonts);
		}

		Font buttonFont = defaults.getFont("OptionPane.buttonFont");
		if (buttonFont != null) {
			final float size = buttonFont.getSize2D();
			String[] keys = { "CheckBox.font", "ComboBox.font", "Button.font",
					"RadioButton.font", "ToggleButton.font" };
			scaleFonts(defaults, keys, size, scaledFonts);
		}
	}
}
