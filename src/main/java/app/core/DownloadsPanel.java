/*
 * Shows the download queue as a table and keeps each row, the tab icon and a stats label current
 * as downloads change. The queue manager reports added, removed and moved downloads through the
 * list-observer callbacks, which keep rowsByItem (source item to row) in step with the table. Each
 * Download is also watched for property changes, which refill only the affected columns. A Swing
 * timer drives periodic work: the stats label with speed and ETA, flushing items queued in
 * pendingSaves to storage, and optional removal of finished rows. User commands reorder, cancel or
 * remove rows by calling the manager, not by editing the table.
 */
package app.core;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.Timer;

public class DownloadsPanel extends DownloadsTab implements PropertyChangeListener,
                                                                            ByteCountConsumer,
                                                                            ListObserver
{
    /**
     * Period of the refresh timer, and the minimum gap between two rebuilds of the stats label in
     * reloadData.
     */
    private static final int TABLE_REFRESH_INTERVAL = 1000;  //[ms]
    /**
     * Age in ms after finishing past which a downloaded row counts as stale for auto-removal in
     * onTimerTick.
     */
    private static final int STALE_ITEM_THRESHOLD = 2000;  //[ms]

    private final NzbDownloadManager context;
    private final DownloadQueue manager;

    /**
     * Maps each row's ArticleStatus source to its FlaggedValue row; filled in onListChanged and
     * emptied in onItemsRemoved, and used by every lookup from an item or Download back to its
     * row.
     */
    private final HashMap rowsByItem;

    private final Timer refreshTimer;
    /**
     * Items registered since the last timer tick that still need flushing to storage; emptied by
     * flushPending.
     */
    private final HashSet pendingSaves;

    /**
     * Running byte total added to by onBytes; read under the same lock in reloadData and shown as
     * the first two label arguments.
     */
    private long totalBytes = 0;
    /**
     * Starts one interval in the past so the first reloadData call builds the label at once
     * instead of waiting a full interval.
     */
    private long lastStatsTime = System.currentTimeMillis() - TABLE_REFRESH_INTERVAL;

    /**
     * Averages the byte counts from BYTES_DOWNLOADED_PROPERTY events; its average is the divisor
     * for the ETA.
     */
    private final RollingAverage speedMeter;

    public DownloadsPanel(final AppContext wrapper, final MnemonicAssigner view, final TooltipMouseListener controller)
    {
        super(wrapper, view, controller);

        rowsByItem = new HashMap(2048);

        pendingSaves = new HashSet(256);

        context = wrapper.getDownloadManager();
        manager = context.getEventHandler();
        // Registers this panel for queue events before any rows exist, so rows are built only from
        // the manager's later list callbacks.
        manager.addListener(this);
        speedMeter = new RollingAverage(20);


        table.setPopupHandler(this);

        // Fires every TABLE_REFRESH_INTERVAL ms to the refresh listener, which holds this panel.
        refreshTimer = new Timer(TABLE_REFRESH_INTERVAL, new DownloadsRefreshListener(this));
        refreshTimer.start();

        updateIcon();
        updateActions();
        reloadData();
    }

    protected String getSearchKey()
    {
        return bundle.lookup("main.label.downloads.search_title");
    }

    /**
     * Returns the ArticleStatus behind a row rather than the Download that wraps it.
     */
    protected ArticleStatus getItemAt(final int index, final boolean original)
    {
        return getDownloadAt(index, original).getSource();
    }

    protected Download getDownloadAt(final int index, final boolean original)
    {
        FlaggedValue row = table.getDisplayedRow(index, original);

        return (Download) row.getExtra();
    }

    /**
     * Sums getProgress over all rows, walking from the last row to the first; an empty table gives
     * 0.
     */
    public long getTotalBytes()
    {
        final GridTable table = this.table;

        final int count = table.getRowCount();

        long result = 0;

        for (int pi = count - 1; pi >= 0; pi--)
            result += getItem(pi).getProgress();

        return result;
    }

    /**
     * Rebuilds every column of one row: 0 status icon, 1 source icon, 2 name, 3 file names, 4
     * progress, 5 rate, 6 size, 7 path.
     */
    protected void fillRow(final FlaggedValue row)
    {
        final Download download = (Download) row.getExtra();
        final Object[] data = row.getValues();

        fillStatus(download, data);

        notifyItemChanged(row);

        data[2] = download.getName();

        fillFiles(download, data);

        fillProgress(download, data);

        fillRate(download, data);
        fillSize(download, data);
        fillPath(download, data);
    }

    protected void notifyItemChanged(final FlaggedValue row)
    {
        final Download download = (Download) row.getExtra();

        row.getValues()[1] = download.getSource().getIcon();
    }

    /**
     * Rebuilds the stats label at most once per TABLE_REFRESH_INTERVAL; calls inside that window
     * do nothing. The ETA is the remaining bytes from totalDownloaded divided by the rolling
     * average, and is left blank when the average is zero.
     */
    protected void reloadData()
    {
        final long now = System.currentTimeMillis();

        if (now - lastStatsTime >= TABLE_REFRESH_INTERVAL)
        {
            final long totalSpeed;

            // Reads the total under the same lock onBytes takes when adding to it.
            synchronized(this)
            {
                totalSpeed = this.totalBytes;
            }

            final long speed = speedMeter.getAverage();
            final long datasize = totalDownloaded();
            final long eta = speed > 0 ? (datasize / speed) : 0;

            final String etaString;

            // Example: eta 3725 gives hours 1, remaining 125, minutes 2, seconds 5, shown as
            // "(01:02:05)"; eta 65 has no hours part and shows "(01:05)".
            if (eta > 0)
            {
                final long hours = eta / 3600;
                final long remaining = eta % 3600;
                final long minutes = remaining / 60;
                final long seconds = remaining % 60;

                final StringBuilder sb = new StringBuilder(16);

                sb.append("(");

                if (hours > 0)
                {
                    appendTwoDigits(sb, hours);
                    sb.append(':');
                }

                appendTwoDigits(sb, minutes);
                sb.append(':');
                appendTwoDigits(sb, seconds);
                sb.append(")");

                etaString = sb.toString();
            }
            else
                etaString = "";

            // messageArgs is a shared scratch array also written by fillProgress, fillRate and
            // formatTransfer; each caller fills its slots just before formatting.
            final Object[] args = this.messageArgs;

            args[0] = resources.formatSize(totalSpeed);
            args[1] = new Long(totalSpeed);
            args[2] = resources.formatSize(datasize);
            args[3] = new Long(datasize);
            args[4] = etaString;

            this.label.setText(resources.format(bundle.lookup("main.label.downloads.stats"), args));

            lastStatsTime = now;
        }
    }

    /**
     * Queues the selected rows again with a new target path. Only finished or searching items are
     * queued; finished items in stage 6 keep their current file. Nothing happens for an empty
     * selection or a path that fails ensureWritable.
     */
    protected void downloadFiles(final int[] selected, final boolean toActivePage, final File path)
    {
        assert toActivePage == false;

        if (selected.length == 0)
            return;

        if (ensureWritable(path) == false)
            return;

        final int length = selected.length;

        final ArrayList items = new ArrayList(length);

        for (int pi = 0; pi < length; pi++)
        {
            Download download = (Download) table.getRow(selected[pi]).getExtra();

            final ArticleStatus item = download.getSource();

            if (item.isFinished())
            {
                if (item.getStage() != 6)
                    download.setFile(path);

                items.add(download);
            }
            else if (item.isSearching())
            {
                download.setFile(path);

                items.add(download);
            }
        }

        // All kept downloads go to the manager in one call, and only when at least one qualified.
        if (items.size() > 0)
            manager.enqueueAtEnd(items);

        table.repaint();
    }

    /**
     * Returns null when the item has no row.
     */
    public Download getDownload(final ArticleStatus item)
    {
        final FlaggedValue row = (FlaggedValue) rowsByItem.get(item);

        return row != null ? (Download) row.getExtra() : null;
    }

    public boolean hasDownload(final ArticleStatus item)
    {
        final FlaggedValue row = findRow(item);

        return row != null;
    }

    protected FlaggedValue findRow(final ArticleStatus item)
    {
        return (FlaggedValue) rowsByItem.get(item);
    }

    /**
     * Collects downloaded rows whose finish time is more than TTL ms old, and returns null instead
     * of an empty list when none match.
     */
    private ArrayList findStale(final long TTL)
    {
        ArrayList result = null;

        final int count = table.getDisplayedRowCount();
        final long time = System.currentTimeMillis();

        Download download;

        for (int pi = count - 1; pi >= 0; pi--)
        {
            download = (Download) table.getDisplayedRow(pi, true).getExtra();

            if (download.getState() == GroupStatus.DOWNLOADED && time - download.getFinishedTime() > TTL)
            {
                if (result == null)
                    result = new ArrayList(16);

                result.add(download);
            }
        }

        return result;
    }

    /**
     * qi counts selected rows already packed at the top; a row moves up one only if it lies below
     * that block. Example: selection {0, 1, 4} leaves rows 0 and 1 alone and moves row 4 to 3.
     */
    protected void moveUp()
    {
        final int[] selected = table.getSelectedIndices();

        final int count = selected.length;

        for (int pi = 0, qi = 0; pi < count; pi++, qi++)
        {
            final int row = selected[pi];

            if (row > qi)
                moveRow(row, row - 1);
        }
    }

    /**
     * Same packing as moveUp, but each row jumps straight to slot qi. Example: selection {2, 5}
     * moves row 2 to 0 and row 5 to 1.
     */
    protected void moveToTop()
    {
        final int[] selected = table.getSelectedIndices();

        final int count = selected.length;

        for (int pi = 0, qi = 0; pi < count; pi++, qi++)
        {
            final int row = selected[pi];

            if (row > qi)
                moveRow(row, qi);
        }
    }

    /**
     * Mirror of moveUp, walking the selection from last to first while qi counts down from the
     * last row. Example: 10 rows with selection {7, 9} leaves row 9 and moves row 7 to 8.
     */
    protected void moveDown()
    {
        final int[] selected = table.getSelectedIndices();

        for (int pi = selected.length - 1, qi = table.getRowCount() - 1; pi >= 0; pi--, qi--)
        {
            final int row = selected[pi];

            if (row < qi)
                moveRow(row, row + 1);
        }
    }

    /**
     * Mirror of moveToTop. Example: 10 rows with selection {3, 6} moves row 6 to 9, then row 3 to
     * 8.
     */
    protected void moveToBottom()
    {
        final int[] selected = table.getSelectedIndices();

        for (int pi = selected.length - 1, qi = table.getRowCount() - 1; pi >= 0; pi--, qi--)
        {
            final int row = selected[pi];

            if (row < qi)
                moveRow(row, qi);
        }
    }

    /**
     * Turns the two indices into Downloads and asks the manager to move one next to the other; no
     * table row changes here, the table is reordered in onItemMoved.
     */
    protected void moveRow(final int fromIndex, final int toIndex)
    {
        final Download from = this.getDownload(fromIndex);
        final Download to = this.getDownload(toIndex);

        manager.move(from, to);
    }

    /**
     * Asks for confirmation, then passes the selected rows' ArticleStatus sources, not their
     * Downloads, to the manager for cancellation.
     */
    protected void cancelSelected()
    {
        final int length = table.getSelectedCount();

        if (length == 0)
            return;

        final ToggleBinding action = new ToggleBinding(this);

        if (getTabbedPane().confirmWithOption(action, "main.message.confirm_cancel", length) == false)
            return;

        final int[] selected = table.getSelectedIndices();

        final int count = selected.length;

        final ArrayList active = new ArrayList(count);

        for (final int index : selected)
            active.add(getItemAt(index, false));

        manager.cancel(active);
    }

    /**
     * After confirmation, passes the selected rows' Downloads to the manager; rows leave the table
     * only through onItemsRemoved.
     */
    protected void removeSelected()
    {
        final int length = table.getSelectedCount();

        if (length == 0)
            return;

        final GridTable table = this.table;

        final Toggleable action = new RemoveSelectedAction(this);

        final boolean answer = getTabbedPane().confirmWithOption(action, "main.message.confirm_remove", length);

        if (answer == false)
            return;

        final int[] selected = table.getSelectedIndices();

        final ArrayList completed = new ArrayList(selected.length);

        for (int pi = 0; pi < selected.length; pi++)
        {
            final FlaggedValue row = table.getRow(selected[pi]);

            completed.add((Download) row.getExtra());
        }

        manager.removeFinished(completed);
    }

    protected void applyOption()
    {
        manager.setPaused(pauseButton.isSelected());
    }

    /**
     * Like removeSelected but covers every row in table order, whatever its state.
     */
    protected void removeAllRows()
    {
        final int length = this.table.getRowCount();

        if (length == 0)
            return;

        final Toggleable action = new RemoveAllAction(this);

        final boolean answer = getTabbedPane().confirmWithOption(action, "main.message.confirm_remove", length);

        if (answer == false)
            return;

        final ArrayList completed = new ArrayList(length);

        final GridTable table = this.table;

        for (int pi = 0; pi < length; pi++)
        {
            final FlaggedValue row = table.getRow(pi);

            completed.add((Download) row.getExtra());
        }

        manager.removeFinished(completed);
    }

    /**
     * Collects the target file of each selected row and passes them to openFolders.
     */
    protected void copyLinks()
    {
        final int[] selected = table.getSelectedIndices();

        if (selected.length == 0)
            return;

        final ArrayList files = new ArrayList(selected.length);

        for (final int index : selected)
        {
            final Download download = (Download) table.getRow(index).getExtra();

            files.add(download.getFile());
        }

        openFolders((Collection) files);
    }

    /**
     * Walks displayed rows from last to first so removing a row does not shift rows still to be
     * visited; removes rows in phase 2 that are not downloading.
     */
    public void removeCompleted()
    {
        GridTable wrapper = this.table;

        FlaggedValue row;
        ArticleStatus model;

        for (int pi = wrapper.getDisplayedRowCount() - 1; pi >= 0; pi--)
        {
            row = wrapper.getDisplayedRow(pi, true);
            model = create(row);

            if (model.getPhase() == 2 && model.isDownloading() == false)
                wrapper.removeRow(row);
        }
    }

    /**
     * Column 0 takes the status icon that matches the download state's code.
     */
    private void fillStatus(final Download download, final Object[] data)
    {
        data[0] = ArticleStatus.statusIconFor(download.getState().getCode());
    }

    /**
     * Column 4 holds a ProgressCell with a 0..1000 value while downloading or canceled, and a
     * localized text for downloaded, partial and error states; any other state clears it. An error
     * with no tag is shown with an empty string in its place.
     */
    private void fillProgress(final Download download, final Object[] data)
    {
        switch (download.getState())
        {
            case DOWNLOADING:
            case DOWNLOAD_CANCELED:
            {
                if (data[4] == null || (data[4] instanceof Number) == false)
                {
                    ProgressCell cell = new ProgressCell();
                    cell.setIndeterminate(false);

                    data[4] = cell;
                }

                final ProgressCell cell = (ProgressCell) data[4];

                cell.setValue(percentOf(download));
            }
            break;
            case DOWNLOADED:
                data[4] = bundle.lookup("main.table.row.progress.downloaded");
                break;
            case PARTIALLY_DOWNLOADED:
                data[4] = bundle.lookup("main.table.row.progress.downloaded_preview");
                break;
            case DOWNLOAD_ERROR:
            {
                final String tag = download.getTag();

                final Object[] args = this.messageArgs;
                args[0] = tag != null ? tag : "";

                data[4] = resources.format(bundle.lookup("main.table.row.progress.error"), args);
            }
            break;
            default:
                data[4] = null;
        }
    }

    /**
     * Joins file names with ", "; a null file array leaves column 3 null, and an empty array gives
     * an empty string.
     */
    private void fillFiles(final Download download, final Object[] data)
    {
        final File[] files = download.getFiles();

        String result = null;

        if (files != null)
        {
            final StringBuilder names = new StringBuilder(128);

            for (int pi = 0; pi < files.length; pi++)
            {
                if (pi > 0)
                    names.append(", ");

                names.append(files[pi].getName());
            }

            result = names.toString();
        }

        data[3] = result;
    }

    /**
     * Column 5 shows the formatted byte count only for downloading or canceled rows; every other
     * state clears it.
     */
    private void fillRate(final Download download, final Object[] data)
    {
        switch (download.getState())
        {
            case DOWNLOADING:
            case DOWNLOAD_CANCELED:
            {
                final Object[] args = this.messageArgs;

                args[0] = resources.formatSize(download.getBytesDownloaded());

                data[5] = resources.format(bundle.lookup("main.table.row.xfer_rate"), args);
            }
            break;
            default:
                data[5] = null;
        }
    }

    /**
     * Column 6 shows "read of total" for active, partial and error rows, the total alone once
     * downloaded, and "0 of total" for scheduled or not yet started rows.
     */
    private void fillSize(final Download download, final Object[] data)
    {
        switch (download.getState())
        {
            case DOWNLOADING:
            case DOWNLOAD_CANCELED:
            case PARTIALLY_DOWNLOADED:
            case DOWNLOAD_ERROR:
                data[6] = formatTransfer(download.getBytesReadValue(), download.getTotalSizeValue());
                break;
            case DOWNLOADED:
                data[6] = resources.formatSize(download.getTotalSizeValue());
                break;
            case SCHEDULED_FOR_DOWNLOAD:
            case NONE:
                data[6] = formatTransfer(0, download.getTotalSizeValue());
                break;
            default:
                data[6] = null;
        }
    }

    private void fillPath(final Download download, final Object[] data)
    {
        data[7] = download.getFile().getPath();
    }

    /**
     * Gives progress in tenths of a percent, capped at 1000. Example: 512 of 2048 bytes gives 250.
     */
    private int percentOf(final Download download)
    {
        final int result = (int) (download.getBytesReadValue() * 1000L / download.getTotalSizeValue());

        return result > 1000 ? 1000 : result;
    }

    private String formatTransfer(final long completed, final long size)
    {

        final Object[] args = this.messageArgs;

        args[0] = resources.formatSize(completed);
        args[1] = resources.formatSize(size);

        return resources.format(bundle.lookup("main.table.row.xfer_bytes"), args);
    }

    /**
     * Pads to at least two digits: 7 becomes "07", while 125 is appended whole.
     */
    private static void appendTwoDigits(final StringBuilder sb, final long num)
    {
        final String value = Long.toString(num);

        if (value.length() < 2)
            sb.append('0');

        sb.append(value);
    }

    /**
     * Bytes still to fetch: the remaining count of each downloading row plus the full size of each
     * scheduled row; rows in any other state add nothing.
     */
    private long totalDownloaded()
    {
        long result = 0;

        final GridTable table = this.table;

        Download download;

        for (int pi = table.getDisplayedRowCount() - 1; pi >= 0; pi--)
        {
            download = (Download) table.getDisplayedRow(pi, true).getExtra();

            switch (download.getState())
            {
                case DOWNLOADING:
                    result += download.getRemaining();
                    break;
                case SCHEDULED_FOR_DOWNLOAD:
                    result += download.getTotalSizeValue();
                    break;
            }
        }

        return result;
    }

    /**
     * Refills every column of the rows for the given items; items without a row are skipped, and
     * the table is repainted once and only while the panel is showing.
     */
    public void refreshRows(final ArrayList modified)
    {
        if (modified.size() == 0)
            return;

        FlaggedValue row;

        for (final Iterator iterator = modified.iterator(); iterator.hasNext();)
        {
            final ArticleStatus item = (ArticleStatus) iterator.next();

            row = (FlaggedValue) rowsByItem.get(item);

            if (row != null)
                this.fillRow(row);
        }

        if (isShowing())
            table.repaint();
    }

    /**
     * Per tick: refresh the stats label, flush pending saves, then, if auto-remove is on, hand
     * downloads finished more than STALE_ITEM_THRESHOLD ms ago to the manager.
     */
    final void onTimerTick()
    {
        reloadData();

        flushPending();

        if (prefs.isAutoRemove())
            manager.removeFinished(findStale(STALE_ITEM_THRESHOLD));
    }

    /**
     * The finally block empties the set whether flushAll succeeds or throws, so items from a
     * failed flush are not tried again on the next tick.
     */
    private void flushPending()
    {
        if (pendingSaves.size() > 0)
        {
            try
            {
                application.getStorageManager().flushAll(pendingSaves);
            }
            catch (final IOException e)
            {
                return;
            }
            finally
            {
                pendingSaves.clear();
            }
        }
    }

    /**
     * Shows the loading animation if any displayed row is busy, stopping at the first busy row;
     * otherwise the plain downloads icon.
     */
    private void updateIcon()
    {
        Icon icon = downloadsIcon;

        final GridTable table = this.table;

        FlaggedValue row;
        Download download;

        for (int pi = table.getDisplayedRowCount() - 1; pi >= 0; pi--)
        {
            row = table.getDisplayedRow(pi, true);

            download = (Download) row.getExtra();

            if (download.isBusy())
            {
                icon = loadingAnimation;
                break;
            }
        }

        this.setIcon(icon);
    }

    /**
     * Sets the item's stage: for a not yet started download it is the entry count from storage,
     * otherwise the state code. Items that are not started, downloaded, partially downloaded or
     * failed are queued for the next flush.
     */
    private void registerDownload(final Download download)
    {
        final ArticleStatus item = download.getSource();

        final GroupStatus status = download.getState();

        if (status == GroupStatus.NONE)
            item.setStage(application.getStorageManager().countEntries(item));
        else
            item.setStage(status.getCode());

        getTabbedPane().applyEncoding(item);

        if (status == GroupStatus.NONE || status == GroupStatus.DOWNLOADED ||
            status == GroupStatus.PARTIALLY_DOWNLOADED || status == GroupStatus.DOWNLOAD_ERROR)
            pendingSaves.add(item);
    }

    public ArticleStatus create(final FlaggedValue row)
    {
        return ((Download) row.getExtra()).getSource();
    }

    /**
     * Builds the row popup menu; the open-folder entry is added only on Windows or macOS.
     */
    public void handle(final MenuBuilder builder)
    {
        builder.add(createMenuItem(getRemoveAction()));
        builder.add(createMenuItem(getMoveUpAction()));

        builder.addSeparator();

        builder.add(createMenuItem(getMoveDownAction()));
        builder.add(createMenuItem(getMoveTopAction()));
        builder.add(createMenuItem(getMoveBottomAction()));
        builder.add(createMenuItem(getCancelAction()));

        builder.addSeparator();

        builder.add(createMenuItem(getDownloadAction()));
        builder.add(createMenuItem(getDownloadToAction()));

        builder.addSeparator();

        builder.add(createMenuItem(getOpenFileAction()));

        if (SystemUtils.isWindows() || SystemUtils.isMacOs())
            builder.add(createMenuItem(getOpenFolderAction()));

        builder.addSeparator();

        builder.add(createMenuItem(getPropertiesAction()));
    }

    /**
     * Each command except the pause toggle is ignored while the panel is not showing; unmatched
     * commands go to the superclass.
     */
    public void actionPerformed(final ActionEvent e)
    {
        final String command = e.getActionCommand();

        if (command == "ca04")
        {
            if (!isShowing())
                return;

            this.cancelSelected();
        }
        else if (command == "cc36")
        {
            if (!isShowing())
                return;

            this.removeSelected();
        }
        else if (command == "ca37")
        {
            if (!isShowing())
                return;

            this.removeAllRows();
        }
        else if ((command == "pc38"))
        {
            applyOption();
        }
        else if (command == "uc30")
        {
            if (!isShowing())
                return;

            this.moveUp();
        }
        else if (command == "dc31")
        {
            if (!isShowing())
                return;

            this.moveDown();
        }

        else if (command == "tc32")
        {
            if (!isShowing())
                return;

            this.moveToTop();
        }

        else if (command == "bc33")
        {
            if (!isShowing())
                return;

            this.moveToBottom();
        }
        else if (command == "of02")
        {
            if (!isShowing())
                return;

            this.collectFiles(table.getSelectedIndices());
        }
        else if (command == "of03")
        {
            if (!isShowing())
                return;

            this.copyLinks();
        }
        else
            super.actionPerformed(e);
    }

    /**
     * Must run on the event thread. For each new download it attaches this panel as listener,
     * builds a row, maps its source to that row, locks the source and registers it; the rows are
     * then added in one batch, at the top when reverse is set.
     */
    public void onListChanged(final ArrayList list, final boolean reverse)
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();

        if (list.size() == 0)
            return;

        Download download;

        final int count = list.size();

        int index = 0;

        final FlaggedValue[] rows = new FlaggedValue[count];
        FlaggedValue row;

        ArticleStatus item;

        for (final Iterator iterator = list.iterator(); iterator.hasNext(); index++)
        {
            download = (Download) iterator.next();

            download.addListener(this);

            rows[index] = row = createRow(download);

            item = download.getSource();

            rowsByItem.put(item, row);

            // Locked here and unlocked in onItemsRemoved when the row is dropped.
            item.lock();

            registerDownload(download);
        }

        assert index == count : index + " " + count;

        if (reverse)
            table.prependRows(rows);
        else
            table.appendRows(rows);

        updateIcon();

        final NzbTabbedPane session = getTabbedPane();

        if (session != null)
            session.updateWindowTitle();
    }

    /**
     * Detaches the listener from every removed download, but drops the table row and unlocks the
     * source only when a row was mapped, so an item unknown to this panel is never unlocked.
     */
    public void onItemsRemoved(final ArrayList removed)
    {
        Download download;
        ArticleStatus model;
        FlaggedValue row;

        for (final Iterator iterator = removed.iterator(); iterator.hasNext();)
        {
            download = (Download) iterator.next();

            download.removeListener(this);

            model = download.getSource();

            row = (FlaggedValue) rowsByItem.remove(model);

            if (row != null)
            {
                table.removeRow(row);
                model.unlock();
            }
        }

        updateActions();
    }

    /**
     * Looks up both rows' displayed positions, moves the first to the second's slot, then scrolls
     * so the moved row is visible.
     */
    public void onItemMoved(final Download selected, final Download actual)
    {
        final FlaggedValue sr = (FlaggedValue) rowsByItem.get(selected.getSource());
        final FlaggedValue ar = (FlaggedValue) rowsByItem.get(actual.getSource());

        final int si = table.indexOfDisplayedRow(sr, false);
        final int ai = table.indexOfDisplayedRow(ar, false);

        table.moveRow(si, ai);
        table.scrollToRow(ai);
    }

    /**
     * Updates only the columns a property affects. Events for downloads with no row are ignored,
     * and the row is repainted only while the panel is showing.
     */
    public void propertyChange(final PropertyChangeEvent e)
    {
        final Download item = (Download) e.getSource();

        final FlaggedValue row = (FlaggedValue) rowsByItem.get(item.getSource());

        if (row == null)
            return;

        final Object[] data = row.getValues();
        final String property = e.getPropertyName();

        if (property == Download.BYTES_READ_PROPERTY)
        {
            fillProgress(item, data);
            fillSize(item, data);
        }
        else if (property == Download.BYTES_DOWNLOADED_PROPERTY)
        {
            // Each BYTES_DOWNLOADED event feeds its new value into the rolling speed average used
            // for the ETA.
            speedMeter.onBytes(((Long) e.getNewValue()).longValue());

            fillRate(item, data);
        }
        else if (property == Download.FILES_PROPERTY)
        {
            fillFiles(item, data);
        }
        else if (property == Download.STATE_PROPERTY)
        {
            fillStatus(item, data);
            fillProgress(item, data);
            fillRate(item, data);
            fillSize(item, data);
            updateIcon();
            registerDownload(item);

            // With auto-unpack on, a finished download's files are opened at once through the
            // tabbed pane.
            if (item.getState() == GroupStatus.DOWNLOADED && prefs.isAutoUnpack())
                getTabbedPane().openNzbFiles(item.getFiles(), false);
        }
        else if (property == Download.FILE_PROPERTY)
        {
            fillPath(item, data);
        }

        if (isShowing())
            table.repaintRow(row);
    }

    /**
     * Adds to the running total under this panel's lock, the same lock reloadData holds while
     * reading it.
     */
    public void onBytes(final long totalBytes)
    {
        synchronized(this)
        {
            this.totalBytes += totalBytes;
        }
    }

    public String getTabTitle()
    {
        return bundle.lookup("main.downloads.label.tab_title");
    }
}
