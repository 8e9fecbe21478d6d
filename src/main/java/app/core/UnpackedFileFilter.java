package app.core;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the archives that can be unpacked in the unpack file chooser.
 */
class UnpackedFileFilter extends FileFilter {
	final DirectoryChooser owner;

	UnpackedFileFilter(DirectoryChooser owner) {
		this.owner = owner;
	}

	public boolean accept(File file) {
		return file.isDirectory() || FileTask.isSupportedFile(file.getName());
	}

	public String getDescription() {
		return "RAR, ZIP (*.rar, *.r00, *.zip, *.001)";
	}
}
