package app.core;

import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * <p>
 * Synchronizes the path text with the current selection.
 * </p>
 */
class TreeSelectionHandler implements TreeSelectionListener {

	// --- Internal Constants ---
	final DirTreeChooser owner;

	// --- Constructor ---
	TreeSelectionHandler(DirTreeChooser componentOwner) {
		super();
		owner = componentOwner;
	}

	/**
	 * <p>
	 * Update the path label in response to a tree selection change.
	 * </p>
	 * 
	 * @param e
	 *            the tree event generated on selection.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// update apply button state
		owner.updateButtons();

		FileNode selected = owner.fileTree.getSelectedNode();
		String path = null;
		if (selected != null) {
			// show the path only if it contains a separator
			String filePath = selected.getFile().getPath();
			// A path without a separator, such as a bare "docs", sets the label text to null. So
			// does an empty selection.
			if (filePath != null && filePath.indexOf(File.separatorChar) >= 0) {
				path = selected.getFile().getPath();
			} // end if
		} // end if

		// update the selected path label with the directory
		owner.pathField.setText(path);
	}
}
