/*
 * Tracks one download of an article source: parts come from the subclass through createParts,
 * built on first use, and their summed size and count are cached alongside them. Transfer progress
 * reaches the object from its TransferMeter sink through onProgress and onBytes, which update byte
 * counters. Every state, file and counter change becomes a PropertyChangeEvent delivered on the
 * event dispatch thread, queued there when raised elsewhere. assemble reopens a partly written
 * file so a transfer can resume, and getRandomFile, closeFile and reset manage that open file.
 */
package app.core;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public abstract class Download implements ByteCountListener, ProgressListener {
    /**
     * Property names carried by the events this class fires; listeners match on them.
     */
    public static String FILE_PROPERTY = "dd0";
    public static String STATE_PROPERTY = "ds1";
    public static String FILES_PROPERTY = "df2";
    public static String BYTES_READ_PROPERTY = "br3";
    public static String BYTES_DOWNLOADED_PROPERTY = "dr4";
    protected static final DownloadItem[] EMPTY_PARTS = new DownloadItem[0];

    private final ArticleStatus source;
    private DownloadItem[] parts = null;
    /**
     * Volatile so a state written on one thread is seen by readers on any other.
     */
    private volatile GroupStatus state = GroupStatus.NONE;
    /**
     * Both counters are read and written only on the dispatch thread, as the asserts in their
     * accessors require.
     */
    private long bytesRead = 0;
    private long bytesDownloaded = 0;
    /**
     * Raw list of PropertyChangeListener, changed only on the dispatch thread.
     */
    private final ArrayList listeners = new ArrayList(2);
    private volatile File file = null;
    private RandomAccessFile randomFile = null;
    private String fileName = null;
    private final FileList files = new FileList(File.class);
    private volatile String tag = null;
    private final TransferMeter sink;
    /**
     * -1 means parts have not been created yet; ensureParts fills both values.
     */
    private int totalSize = -1;
    private int partCount = -1;
    private long finishedTime = 0;

    public Download(ArticleStatus source) {
        this.source = source;
        // The sink reports back through the listener methods at the end of this class, which feed
        // the byte counters.
        sink = new TransferMeter(true);
        sink.addProgressListener(this);
        sink.addSpeedListener(this);
    }

    protected abstract DownloadItem[] createParts();

    public abstract Article createSource();

    public String getName() {
        return source.getName();
    }

    public Rating getCategory() {
        return source.getCategory();
    }

    public int getSize() {
        return source.getStatus();
    }

    // Tworzy części przy pierwszym użyciu i zapamiętuje ich łączny rozmiar oraz liczbę
    private synchronized DownloadItem[] ensureParts() {
        // Being synchronized keeps two racing callers from running createParts twice; e.g. parts
        // of 100 and 200 bytes give totalSize 300 and partCount 2.
        if (parts == null) {
            parts = createParts();
            totalSize = sumSizes(parts);
            partCount = parts.length;
        }
        return parts;
    }

    private static int sumSizes(DownloadItem[] parts) {
        // An empty array sums to 0.
        int result = 0;
        for (DownloadItem part : parts) {
            result += part.getTotal();
        }
        return result;
    }

    protected void setBytesRead(final long value) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        // Fires only when the value actually changes.
        if (bytesRead != value) {
            final long oldValue = bytesRead;
            bytesRead = value;
            firePropertyChange(BYTES_READ_PROPERTY, new Long(oldValue), new Long(value));
        }
    }

    protected void setBytesDownloaded(final long value) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        // A positive value fires even when unchanged, so repeated equal counts still notify; e.g.
        // 500 then 500 fires twice, while 0 then 0 fires nothing.
        if ((bytesDownloaded != value) || (value > 0)) {
            long oldValue = bytesDownloaded;
            bytesDownloaded = value;
            firePropertyChange(BYTES_DOWNLOADED_PROPERTY, new Long(oldValue), new Long(value));
        }
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Off the dispatch thread the event is handed to ArgsTask through invokeLater, so
        // listeners are called on the dispatch thread.
        if (EventQueue.isDispatchThread()) {
            fireNow(propertyName, oldValue, newValue);
        } else {
            EventQueue.invokeLater(new ArgsTask(this, propertyName, oldValue, newValue));
        }
    }

    final void fireNow(String propertyName, Object oldValue, Object newValue) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        // Skips building the event when nobody listens.
        if (listeners.size() > 0) {
            final ArrayList tmpListeners = listeners;
            final PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            // Walking backwards calls the newest listener first, and a listener that removes
            // itself mid-loop does not make the loop skip the others.
            for (int i = tmpListeners.size() - 1; i >= 0; i--) {
                PropertyChangeListener listener = (PropertyChangeListener) tmpListeners.get(i);
                listener.propertyChange(event);
            }
        }
    }

    public ArticleStatus getSource() {
        return source;
    }

    public int getPartCount() {
        // Calling this can trigger part creation, because the -1 sentinel means nothing is cached
        // yet.
        if (partCount < 0) {
            ensureParts();
        }
        assert partCount >= 0 : partCount;
        return partCount;
    }

    public DownloadItem getPart(int index) {
        DownloadItem[] parts = ensureParts();
        // No range check; a bad index throws ArrayIndexOutOfBoundsException.
        return parts[index];
    }

    public int getTotalSizeValue() {
        if (totalSize < 0) {
            ensureParts();
        }
        assert totalSize >= 0 : totalSize;
        return totalSize;
    }

    public GroupStatus getState() {
        return state;
    }

    public void setState(GroupStatus state) {
        if (this.state != state) {
            GroupStatus oldState = this.state;
            this.state = state;
            // finishedTime is stamped on entering DOWNLOADED and kept when the state later
            // changes.
            if (state == GroupStatus.DOWNLOADED) {
                finishedTime = System.currentTimeMillis();
            }
            firePropertyChange(STATE_PROPERTY, oldState, state);
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        if (!SystemUtils.safeEquals(this.file, file)) {
            File oldFile = this.file;
            this.file = file;
            firePropertyChange(FILE_PROPERTY, oldFile, file);
        }
    }

    public long getBytesReadValue() {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        return bytesRead;
    }

    public long getRemaining() {
        // Clamped at zero, e.g. total 1000 with 1200 read gives 0; must run on the dispatch thread
        // because of getBytesReadValue.
        return Math.max(0, (long) getTotalSizeValue() - getBytesReadValue());
    }

    public long getBytesDownloaded() {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        return bytesDownloaded;
    }

    RandomAccessFile getRandomFile() {
        return randomFile;
    }

    void setRandomFile(RandomAccessFile randomFile) {
        this.randomFile = randomFile;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }

    void closeFile() {
        try {
            if (randomFile != null) {
                randomFile.close();
            }
        } catch (IOException e) {
            // Nic nie robimy
        } finally {
            randomFile = null;
            fileName = null;
        }
    }

    void reset() {
        closeFile();
        // getPart and findPendingPart rebuild the parts on their next call, which also refreshes
        // the cached totals.
        parts = null;
    }

    public boolean isPending() {
        // Only scheduled or running downloads count, and only while some part is still
        // NOT_DOWNLOADED.
        if ((state == GroupStatus.SCHEDULED_FOR_DOWNLOAD) || (state == GroupStatus.DOWNLOADING)) {
            return (findPendingPart() != null);
        }
        return false;
    }

    public DownloadItem findPendingPart() {
        DownloadItem[] parts = ensureParts();
        // Returns the first such part in array order.
        for (DownloadItem part : parts) {
            if (part.getState() == DownloadState.NOT_DOWNLOADED) {
                return part;
            }
        }
        return null;
    }

    public TransferMeter getSink() {
        return sink;
    }

    public File[] getFiles() {
        // The list was built for File.class; the cast depends on toArray giving a File array.
        return (File[]) files.toArray();
    }

    public void addFile(File file) {
        files.add(file);
        // The event carries just the file name as its new value, with null as old value.
        firePropertyChange(FILES_PROPERTY, null, file.getName());
    }

    protected void clearFiles() {
        // Fires only when something was removed, with both values null.
        if (files.size() > 0) {
            files.clear();
            firePropertyChange(FILES_PROPERTY, null, null);
        }
    }

    public void addListener(PropertyChangeListener listener) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        listeners.add(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        listeners.remove(listener);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        tag = value;
    }

    public boolean isBusy() {
        // A canceled download still counts as busy.
        return (state == GroupStatus.DOWNLOADING) || (state == GroupStatus.DOWNLOAD_CANCELED);
    }

    // Przygotowuje plik do zagregowania lub kontynuacji pobierania
    protected void assemble(ItemInfo itemInfo, DownloadItem[] itemList, StorageManager storage) {
        // The index of the last item already written; a negative value means nothing can be
        // resumed.
        int fileCount = itemInfo.getIndex();
        if (fileCount < 0) {
            storage.getPool().add(getCategory());
        }
        long nextPosition = itemInfo.getOffset();
        String fileName = itemInfo.getName();
        RandomAccessFile randomFile = null;
        String actualName = null;
        int itemCount = itemList.length;
        // Resuming needs an index inside the list with at least one item after it, e.g. 5 items
        // allow indices 0 to 3.
        if ((fileCount >= 0) && (fileCount < itemCount - 1)) {
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.exists() && file.canWrite()) {
                    long existingSize = file.length();
                    // The file must hold at least the offset; a longer file is cut back to it,
                    // e.g. 3500 bytes with offset 3000 is truncated to 3000 and writing continues
                    // there.
                    if (existingSize >= nextPosition) {
                        try {
                            randomFile = new RandomAccessFile(file, "rw");
                            if (existingSize > nextPosition) {
                                randomFile.setLength(nextPosition);
                            }
                            randomFile.seek(nextPosition);
                            actualName = file.getName();
                            // The reopened file replaces whatever was in the file list.
                            clearFiles();
                            addFile(file);
                        } catch (IOException e) {
                            //noinspection UnusedAssignment
                            randomFile = null;
                        }
                    }
                }
            }
            if (randomFile != null) {
                long totalSize = 0;
                // Items 0 through the index are marked ASSEMBLED and their totals preset the sink
                // count, so progress starts from the bytes already on disk.
                for (int i = 0; i <= fileCount; i++) {
                    DownloadItem item = itemList[i];
                    item.setState(DownloadState.ASSEMBLED);
                    totalSize += item.getTotal();
                }
                getSink().setCount(totalSize);
            } else {
                getSink().reset();
            }
        }
        // Outside the resume branch both values are stored as null.
        setRandomFile(randomFile);
        setFileName(actualName);
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    /**
     * Sink callbacks forwarded to the byte counters, which fire their events.
     */
    public void onProgress(long value) {
        setBytesRead(value);
    }

    public void onBytes(long value) {
        setBytesDownloaded(value);
    }
}
