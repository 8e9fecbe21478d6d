/*
 * Persists configuration as baseName plus ".ini" in the given directory, fanning load and save out
 * to the TaskListener entries a subclass supplies. load parses the ini and passes the IniConfig to
 * each entry. saveSafely writes every entry to a ".tmp" file first. The ini is replaced only when
 * all entries finished without throwing.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public abstract class ConfigStore2 {
	protected final File directory;
 protected final String baseName;

	public ConfigStore2(File directory, String baseName) {
		this.directory = directory;
  this.baseName = baseName;
	}

	protected abstract TaskListener[] getEntries();

	private File getIniFile() {
		return (new File(directory, baseName + ".ini"));
	}
	private File getTempFile() {
		return (new File(directory, baseName + ".tmp"));
	}

	public void load() {
		try {
			final IniConfig dst = new IniConfig();
			// An IOException here ends load silently, so no entry is notified.
			dst.load(getIniFile());

			final TaskListener[] entries = getEntries();
			// A null entries array is treated as empty.
			for (int i = 0, size = entries != null ? entries.length : 0; i < size; ++i)
				entries[i].onIniLoaded(dst);
		}
		catch (IOException x) {}
	}

	public void saveSafely() {
		ConfigWriter sw = null;
		boolean success = false;
		final File tmpFile = getTempFile();

		try {
			sw = new ConfigWriter(tmpFile);
			final TaskListener[] entries = getEntries();
			for (int i = 0, size = entries != null ? entries.length : 0; i < size; ++i)
				entries[i].onConfigWritten(sw);
			success = true;
		}
		catch (IOException x) { }
		catch (Throwable t) { }
		finally {
			if (sw != null) { try { sw.close(); } catch (IOException x) {} }
		}

		// On failure the tmp file is left behind and the previous ini is not touched.
		if (success) {
			final File iniFile = getIniFile();
			iniFile.delete();
			tmpFile.renameTo(iniFile);
		}
	}
}
