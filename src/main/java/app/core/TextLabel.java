package app.core;

import javax.swing.JLabel;

/**
 * The sample text of the font chooser, shown in the selected font.
 */
class TextLabel extends JLabel {

	final FontChooser owner;

	TextLabel(FontChooser owner) {
		// Starts with empty text, centered horizontally.
		super("", JLabel.CENTER);
		this.owner = owner;
	}
}
