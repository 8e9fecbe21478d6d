/*
 * Serves a list of files for drag and drop or clipboard transfer by being both the list and its
 * Transferable, offering only the standard Java file-list flavor.
 */
package app.core;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

public class FileListTransferable extends ArrayList implements Transferable {
    protected static final DataFlavor[] FLAVORS = new DataFlavor[] { DataFlavor.javaFileListFlavor };

    public FileListTransferable() {
        this(4);
    }

    public FileListTransferable(int initialSize) {
        super(initialSize);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        int i;
        for (i = FLAVORS.length - 1; i >= 0; i--) {
            if (FLAVORS[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list itself rather than a copy, so entries added or removed later are seen by
     * whoever received it.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (DataFlavor.javaFileListFlavor.equals(flavor)) {
            return this;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
