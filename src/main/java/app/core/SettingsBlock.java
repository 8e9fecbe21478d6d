package app.core;

/**
 * A named section of settings that can be changed, such as the column widths
 * and sort order of one table.
 */
public class SettingsBlock extends SettingsStore {

	protected final String name;

	public SettingsBlock(String name) {
		super(16);
		this.name = name;
	}

	/** Creates a section that starts with the values of a section read from the settings file. */
	public SettingsBlock(String name, SettingsStore defaults) {
		this(name);
		if (defaults != null)
			values.putAll(defaults.values);
	}

	public void putInt(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, String.valueOf(value));
	}
}
