/*
 * Builds a file-list transferable from selected grid rows, each of which carries a FileTask as its
 * extra value. Files are counted first so the list can be sized, then every task's files are added
 * in row order.
 */
package app.core;

import java.awt.datatransfer.Transferable;
import java.io.File;

public class FileTransferHandler extends BaseRowTransferHandler {

	public FileTransferHandler() {
		this(null);
	}

	public FileTransferHandler(GridColumn[] columns) {
		super(columns);
	}
	
	@Override
	protected Transferable createTransferable(int[] rows) {
		int count = 0;
		for (int row : rows) {
			final FileTask task = (FileTask)getRow(row).getExtra();
			count += task.getFileCount();
		}
		Transferable transferable;
		// If no selected task has files, null is returned.
		if (count > 0) {
			final FileListTransferable ft = new FileListTransferable(count);
			for (int row : rows) {
				final FileTask task = (FileTask)getRow(row).getExtra();
				if (task.getFileCount() > 0) {
					final File[] files = task.getFiles();
					for (File file : files) {
						ft.add(file);
					}
				}
			}
			transferable = ft;
		}
		else {
			transferable = null;
		}
		return transferable;
	}
}
