package app.core;

/**
 * A character encoding the user can choose for the subjects of a newsgroup.
 */
public class Article {
	private final int id;
	private final String name;
	private final String charsetName;
	private final int category;
	private final String key;

	/**
	 * @param id the unique id, stored in the configuration
	 * @param name the localized name
	 * @param charsetName the name of the Java charset
	 * @param category the category the encoding is listed under
	 */
	public Article(int id, String name, String charsetName, int category) {
		this.id = id;
		this.name = name;
		this.charsetName = charsetName;
		this.category = category;
		this.key = Integer.toString(id).intern();
	}

	public int getId() {
		return id;
	}

	/** Returns the id as a string; the same instance on every call. */
	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public int getCategory() {
		return category;
	}

	public String toString() {
		return name;
	}
}
