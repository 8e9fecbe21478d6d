package app.core;

/**
 * A font family of the font list, with the name it is shown under.
 */
class FontEntry {

	final FontChooser owner;
	private final String family;
	private final String name;

	FontEntry(FontChooser owner, String family, String name) {
		this.owner = owner;
		this.family = family;
		this.name = name;
	}

	public String getFamily() {
		return family;
	}

	public String getName() {
		return name;
	}

	/**
	 * Lists show the display name, while matching and building fonts use the family.
	 */
	public String toString() {
		return name;
	}
}
