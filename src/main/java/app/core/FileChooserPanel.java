package app.core;

import java.awt.Component;
import java.io.File;

public class FileChooserPanel extends DirChooserPanel implements
		ApplyablePage {

	// --- Internal Variables ---
	/**
	 * <p>
	 * Caches the page title.
	 * </p>
	 */
	protected final String title2;

	/**
	 * <p>
	 * Holds on the file selected by the user.
	 * </p>
	 */
	protected File selectedFile = null;

	// --- Constructor ---
	public FileChooserPanel(String pageTitle, File root, BundleLoader context) {
		super(root, context);
		this.title2 = pageTitle;
	}

	// --- Accessors ---
	public File getSelectedFile() {
		return selectedFile;
	}

	// --- Implementation of ApplyablePage ---
	public Component getView() {
		return this;
	}

	public String getTitle() {
		return title2;
	}

	public boolean isActive() {
		return true;
	}

	public BundleLoader getSettings() {
		return context;
	}

	public NamedItemList[] getGroups() {
		return chooser.getActionGroups();
	}

	public void apply() throws DataException {
		selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			throw new DataException(title.lookup("message.no_sel"));
		}
	}
}
