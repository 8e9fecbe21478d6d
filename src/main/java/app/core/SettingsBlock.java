package app.core;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * A named section of settings that can be changed, such as the column widths
 * and sort order of one table.
 */
public class SettingsBlock extends SettingsStore implements ItemConsumer {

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

	/** Writes this section under its name. */
	public void handle(ConfigWriter writer) throws IOException {
		writer.beginSection(name);
		for (Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry) i.next();
			writer.write((String) e.getKey(), (String) e.getValue());
		}
	}
}
