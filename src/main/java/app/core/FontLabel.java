package app.core;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Shows the name and size of a font, written in that font.
 */
public class FontLabel extends JLabel {

	protected final BundleLoader resources;

	public FontLabel(BundleLoader resources) {
		this.resources = resources;
	}

	/** Shows the given font. */
	public void showFont(Font font) {
		setFont(font);
		setText(FontNames.localizedName(font.getFamily(), resources) + " " + font.getSize());
	}
}
