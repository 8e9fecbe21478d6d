package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The few settings read before the application exists: the data directory
 * ("config.dir", by default ~/.zenrero) and a data directory chosen for the next
 * start ("config.dir.new"). They are kept in ~/.zenrero/zenrero.properties.
 */
public class Settings {

	private final File file;

	private final Properties properties = new Properties();

	private final File dataDir;

	public Settings() {
		this(true);
	}

	/** @param update whether a data directory chosen for the next start is taken now */
	public Settings(boolean update) {
		File homeDir = new File(System.getProperty("user.home"), ".zenrero");
		file = new File(homeDir, "zenrero.properties");
		load();

		String newDir = getSetting("config.dir.new");
		if (update && !TextUtils.isEmpty(newDir)) {
			setSetting("config.dir", newDir);
			setSetting("config.dir.new", null);
			save();
		}

		String dir = getSetting("config.dir");
		if (TextUtils.isEmpty(dir)) {
			dir = homeDir.getPath();
			setSetting("config.dir", dir);
		}
		dataDir = new File(dir);
	}

	public File getDataDir() {
		return dataDir;
	}

	/** The log files zenrero*.log are written to the data directory. */
	public File getLogDir() {
		return dataDir;
	}

	public String getSetting(String key) {
		return properties.getProperty(key);
	}

	public void setSetting(String key, String value) {
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	private void load() {
		if (!file.exists())
			return;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		}
		catch (IOException e) {
			// keep the defaults
		}
		finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}
		}
	}

	public void save() {
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			properties.store(out, "Zenrero");
		}
		catch (IOException e) {
			// the settings stay as they were
		}
		finally {
			if (out != null) {
				try { out.close(); } catch (IOException e) {}
			}
		}
	}
}
