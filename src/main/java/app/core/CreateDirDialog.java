/*
 * Creates one folder under a fixed parent as an applyable page: the inherited name field gives the
 * name, apply() makes the folder and records it, and getCreatedDir() returns it afterwards.
 */
package app.core;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * The page that creates a new folder inside a given folder.
 */
public class CreateDirDialog extends CreateDirPanel implements ApplyablePage {

	protected final File parent;
	protected final FileSystemView fileSystemView;
	protected File createdDir = null;

	public CreateDirDialog(File parent, FileSystemView fileSystemView, BundleLoader settings) {
		super(settings);
		this.parent = parent;
		this.fileSystemView = fileSystemView;
	}

	/**
	 * Returns the folder made by {@link #apply()}, or <code>null</code>.
	 */
	public File getCreatedDir() {
		return createdDir;
	}

	public void apply() throws DataException {
		File dir = fileSystemView.createFileObject(parent, nameField.getText().trim());
		// mkdir makes only the last level and returns false when the folder already exists or
		// cannot be made; both cases raise the error naming the path, and createdDir then stays
		// null.
		if (!dir.mkdir())
			throw new DataException(settings.format(settings.getBundle("/bundles/zenrero"), "main.message.dir_access_err",
					new Object[] { dir.getPath() }));
		createdDir = dir;
	}

	public String getTitle() {
		return bundle.lookup("action.create_dir.name");
	}

	public boolean isActive() {
		return true;
	}

	public Component getView() {
		return this;
	}

	public BundleLoader getSettings() {
		return settings;
	}

	public NamedItemList[] getGroups() {
		return null;
	}
}
