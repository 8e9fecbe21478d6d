package app.core;

import javax.swing.JLabel;

/**
 * The sample text of the font chooser, shown in the selected font.
 */
class TextLabel extends JLabel {

	final FontChooserPanel2 owner;

	TextLabel(FontChooserPanel2 owner) {
		super("", JLabel.CENTER);
		this.owner = owner;
	}
}
