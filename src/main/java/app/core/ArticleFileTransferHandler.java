/*
 * Builds a file-list drag payload from the selected table rows and skips articles that are not
 * finished. A row's files come from its matching download in the downloads panel when one exists.
 * Otherwise they come from the storage manager's record, read back through one reused ItemInfo
 * buffer.
 */
package app.core;

import java.awt.datatransfer.Transferable;
import java.io.File;

//  Drags finished rows out of the table as a list of files.
public class ArticleFileTransferHandler extends BaseRowTransferHandler {

    private final AppContext context;
    private final StorageManager itemLookup;
    /**
     * Reused across rows and drags instead of being created for each lookup; its name is read only
     * after deleteTracked returns true.
     */
    private final ItemInfo itemBuffer = new ItemInfo();

    public ArticleFileTransferHandler(AppContext app) {
        context = app;
        itemLookup = context.getStorageManager();
    }

    @Override
    protected Transferable createTransferable(int[] rows) {
        DownloadsPanel downloads = context.getTabbedPane().getDownloadsPanel();
        final int rowCount = rows.length;
        FileListTransferable result = new FileListTransferable(rowCount);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            ArticleStatus article = (ArticleStatus)getRow(rows[rowIndex]).getExtra();
            if (!article.isFinished())
                continue;

            Download download = downloads.getDownload(article);
            if (download != null) {
                File[] files = download.getFiles();
                if (files != null) {
                    for (File file : files) {
                        result.add(file);
                    }
                }
            }
            else {
                if (itemLookup.deleteTracked(article, itemBuffer)) {
                    String fileName = itemBuffer.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        File file = new File(fileName);
                        if (file.exists() && file.canRead())
                            result.add(file);
                    }
                }
            }
        }
        // Returns null instead of an empty list when nothing was collected, for example when every
        // selected row is unfinished.
        return result.size() > 0 ? result : null;
    }
}
