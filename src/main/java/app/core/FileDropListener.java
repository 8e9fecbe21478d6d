/*
 * Provides a base drop-target listener that accepts only file-list drags whose source actions
 * overlap a configured action mask, and passes dropped files to a subclass. The three drag
 * callbacks share one check-then-accept path. drop repeats both checks, accepts with the whole
 * mask, copies the list into an array and calls onFilesDropped.
 */
package app.core;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

abstract class FileDropListener implements DropTargetListener {
	
	/**
	 * Bitmask of permitted drop actions, tested against the source and chosen actions with bitwise
	 * AND.
	 */
	private final int dropActions;

	public FileDropListener(int dropActions) {
		this.dropActions = dropActions;
	}
	
	protected abstract void onFilesDropped(File[] files);
	
	protected boolean isDragAcceptable(DropTargetDragEvent e) {
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false;
		if ((e.getSourceActions() & dropActions) == 0) return false;
		return true;
	}
	
	protected void acceptDropAction(DropTargetDragEvent e)  {
		final int action = e.getDropAction();
		// If the mask is COPY or MOVE and the user picks LINK, the AND is zero, so the drag is
		// neither accepted nor rejected here.
		if ((action & dropActions) != 0) {
			e.acceptDrag(action);
		}
	}

	public void dragEnter(DropTargetDragEvent e) {
		if (!isDragAcceptable(e)) {
            e.rejectDrag();
		} else {
			acceptDropAction(e);
		}		
	}
	
	public void dragOver(DropTargetDragEvent e) {
		if (!isDragAcceptable(e)) {
			e.rejectDrag();
		} else {
			acceptDropAction(e);
		}
	}
	
	public void dropActionChanged(DropTargetDragEvent e) {
		if (!isDragAcceptable(e)) {
			e.rejectDrag();
		} else {
			acceptDropAction(e);
		}
	}

	public void dragExit(DropTargetEvent dte) {
	};

	public void drop(DropTargetDropEvent e) {
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.rejectDrop();
			return;
		}
		
		if ((e.getSourceActions() & dropActions) == 0) {
			e.rejectDrop();
			return;
		}
		
		Object fileData = null;
		
		try {
			e.acceptDrop(dropActions);
			Transferable transferable = e.getTransferable();
			fileData = transferable.getTransferData(DataFlavor.javaFileListFlavor);

			if (fileData != null && fileData instanceof List) {
				List files = (List)fileData;
				File[] fileArr = new File[files.size()];
				files.toArray(fileArr);
				
				onFilesDropped(fileArr);
			}
		} catch (Throwable exc) {
			exc.printStackTrace();
			// Any failure while reading the transfer data or handling the files ends the drop as
			// unsuccessful.
			e.dropComplete(false);
		}
	}
}
