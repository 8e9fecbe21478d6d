package app.core;

/**
 * The font sizes offered by the font chooser.
 */
class FontSizeComboModel extends SelectableListModel {

	/**
	 * The sizes are strings because the chooser parses the selected item as a String.
	 */
	private static final String[] SIZES = {
		"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72" };

	final FontChooser owner;

	FontSizeComboModel(FontChooser owner) {
		this.owner = owner;
	}

	public int getSize() {
		return SIZES.length;
	}

	public Object getElementAt(int index) {
		return SIZES[index];
	}
}
