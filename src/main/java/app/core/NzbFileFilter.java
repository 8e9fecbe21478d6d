package app.core;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .nzb files in the NZB file chooser.
 */
class NzbFileFilter extends FileFilter {
	final NzbFileChooser owner;

	NzbFileFilter(NzbFileChooser owner) {
		this.owner = owner;
	}

	public boolean accept(File file) {
		return file.isDirectory() || CacheSource.isNzbName(file.getName());
	}

	public String getDescription() {
		return "NZB (*.nzb)";
	}
}
