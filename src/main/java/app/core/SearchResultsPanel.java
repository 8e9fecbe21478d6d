/*
 * Shows the groups found by a search as table rows and lets the user subscribe or unsubscribe
 * them. startSearch scans the server's feed file on a worker thread. The matched labels are
 * filtered and turned into TaskProgress items, reusing the server's own group objects where labels
 * match. updateItems builds the rows and submits the items to the shared job queue, and accept
 * later refreshes the rows the queue reports on. Toggling a row adds or removes the group on the
 * server and refreshes resultModel. Queued jobs are cancelled when results are cleared or the
 * panel leaves its parent.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Panel to subscribe or unsubscribe the groups found by a search.
 */
public class SearchResultsPanel extends SubscriptionPanel
    implements
        ActionListener,
        ListConsumer
{

    protected final GroupSearchBrowsePanel resultModel;
    protected final NewsServer searchTerms;
    protected Thread worker = null;
    protected final IntList history = new IntList(4);
    protected final JobQueue queue;
    /**
     * Maps a group label to its row so findRow, updateItem and accept can reach rows without
     * scanning the table.
     */
    private HashMap itemsByKey = null;

    public SearchResultsPanel(AppContext context, NewsServer server, GroupSearchBrowsePanel results) {
        super(context);

        this.searchTerms = server;
        this.resultModel = results;
        this.queue = context.getJobQueue();

        this.subscribeButton.addActionListener(this);
        this.unsubscribeButton.addActionListener(this);

        this.table.addMouseListener(new RowClickListener(this));
        this.table.addSelectionListener(new SelectionChangedListener(this));

        updateButtons();
    }

    /**
     * Starts a background search for the given pattern.
     */
    public void startSearch(String pattern, WildcardQueryFilter glob, ResultCallback callback) {
        BytePatternMatcher matcher = new BytePatternMatcher();
        // The OR and AND keywords come from the resource bundle, so search syntax follows the UI
        // language.
        matcher.addOrKeyword(this.bundle.lookup("main.search.syntax.or"));
        matcher.addAndKeyword(this.bundle.lookup("main.search.syntax.and"));
        matcher.setPattern(pattern);
        SubscribeCallback cb = new SubscribeCallback(this, glob, callback);
        Runnable task = new FileLineReader(application.getFeedFile(searchTerms), matcher, cb, new ArrayList(256));
        // Interrupting only signals the previous search; it may still be finishing while the new
        // thread starts.
        if (this.worker != null && this.worker.isAlive()) {
            this.worker.interrupt();
        }
        this.worker = new Thread(task);
        this.worker.start();
    }

    protected void setResults(ArrayList data) {
        setFilteredResults(data, null);
    }

    protected void setFilteredResults(ArrayList data, WildcardQueryFilter glub) {
        clearResults();
        if (glub != null) {
            // Walks backwards so removals do not shift the indices still to visit; the caller's
            // list is modified.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (!glub.matches((String) data.get(i))) {
                    data.remove(i);
                }
            }
        }
        int total = data.size();
        if (total > 0) {
            ArrayList targets = new ArrayList(total);
            ArrayList groups = this.searchTerms.getGroupList();

            int i, j, k;
            String label;
            TaskProgress progress;
            // For each label the server's group list is scanned from the end. A match reuses that
            // object, so the row shows the current subscription. Otherwise a new unsubscribed item
            // is made, e.g. 3 labels against 2 known groups give at least one new item.
            for (i = 0, k = groups.size(); i < total; i++) {
                label = (String) data.get(i);
                progress = null;
                for (j = k - 1; j >= 0; j--) {
                    progress = (TaskProgress) groups.get(j);
                    if (label.equals(progress.getLabel())) {
                        break;
                    }
                    progress = null;
                }
                if (progress == null) {
                    progress = new TaskProgress(this.bundleFactory, label, false);
                }
                targets.add(progress);
            }
            updateItems(targets);
        }
    }

    protected void updateItems(ArrayList targets) {

        // The set drops duplicate items, so total can be below targets.size().
        final HashSet set = new HashSet(targets);
        final int total = set.size();
        assert total > 0 : total;

        final FlaggedValue [] rows = new FlaggedValue[total];

        // An old map at least as large as needed is cleared and kept; otherwise one with capacity
        // 2 * total is made.
        if (this.itemsByKey != null && this.itemsByKey.size() >= total) {
            this.itemsByKey.clear();
        } else {
            this.itemsByKey = new HashMap(2 * total);
        }

        TaskProgress item;
        FlaggedValue row;

        int i = 0;
        for (Iterator it = set.iterator(); it.hasNext();) {
            item = (TaskProgress) it.next();
            row = createRow(item);
            rows[i++] = row;
            this.itemsByKey.put(item.getLabel(), row);
        }
        assert i == total : i + " " + total;

        table.addRows(rows);
        // Rows are sorted by column 1, the label.
        table.sortByColumn(1, true);

        applyCollection(set);
    }

    /**
     * Updates local status.
     */
    @Override
    protected void updateSubscriptions(FlaggedValue row, boolean doSubscribe) {
        if (doSubscribe) {
            markSelected(row);
        } else {
            markDeselected(row);
        }
    }

    public void updateItem(TaskProgress data) {
        // data may be a different object with the same label; its enabled flag is copied into the
        // row's item.
        final FlaggedValue row = findRow(data);
        if (row != null) {
            final TaskProgress item = (TaskProgress) row.getExtra();
            if (item != data) {
                item.setEnabled(data.isEnabled());
            }
            row.getValues()[0] = Boolean.valueOf(data.isEnabled());
        }
    }

    protected FlaggedValue createRow(TaskProgress data) {
        // Column 0 holds the subscription flag, 1 the label, 2 the item text.
        final FlaggedValue row = new FlaggedValue(new Object[3], data);
        fillRow(row);
        return row;
    }

    protected void fillRow(FlaggedValue row) {
        final TaskProgress item = (TaskProgress) row.getExtra();
        final Object [] values = row.getValues();
        values[0] = Boolean.valueOf(item.isEnabled());
        values[1] = item.getLabel();
        values[2] = item.getText();
    }

    protected FlaggedValue [] getRows() {
        final int [] selection = this.table.getSelectedIndices();
        final FlaggedValue [] rows = new FlaggedValue[selection.length];
        for (int i = selection.length - 1; i >= 0; i--) {
            rows[i] = this.table.getRow(selection[i]);
        }
        return rows;
    }

    protected void handleClick(MouseEvent evt) {
        final int index = table.getRowAt(evt.getX(), evt.getY());
        // getRowAt returns -1 when the click hits no row.
        if (index != -1) {
            final FlaggedValue row = this.table.getRow(index);
            final TaskProgress item = (TaskProgress) row.getExtra();
            if (item.isEnabled()) {
                markDeselected(row);
            } else {
                markSelected(row);
            }
            this.table.repaintRow(index);
        }
    }

    protected void selectAll() {
        // Only the selected rows are affected; the server is notified once after the loop.
        final FlaggedValue [] rows = getRows();
        if (rows.length == 0) {
            return;
        }
        for (int i = rows.length - 1; i >= 0; i--) {
            markSelected(rows[i]);
        }
        this.searchTerms.notifyServerChanged();
        this.table.repaint();
    }

    protected void deselectAll() {
        final FlaggedValue [] rows = getRows();
        if (rows.length == 0) {
            return;
        }
        for (int i = rows.length - 1; i >= 0; i--) {
            markDeselected(rows[i]);
        }
        this.searchTerms.notifyServerChanged();
        this.table.repaint();
    }

    private void markSelected(FlaggedValue row) {
        final TaskProgress item = (TaskProgress) row.getExtra();
        // Acts only on a real state change, so the server list and refreshPanels see no duplicate
        // calls.
        if (!item.isEnabled()) {
            item.setEnabled(true);
            this.searchTerms.addGroupNamed(item.getLabel());
            row.getValues()[0] = Boolean.TRUE;
            this.resultModel.refreshPanels(item, this);
        }
    }

    private void markDeselected(FlaggedValue row) {
        final TaskProgress item = (TaskProgress) row.getExtra();
        if (item.isEnabled()) {
            item.setEnabled(false);
            this.searchTerms.removeGroupNamed(item.getLabel());
            row.getValues()[0] = Boolean.FALSE;
            this.resultModel.refreshPanels(item, this);
        }
    }

    protected void applyCollection(Collection items) {
        ReleaseCallback callback = new ReleaseCallback(this);
        // The job id is kept in history so flushHistory can cancel it; the callback learns its id
        // only after submit returns.
        int id = queue.submit(items, this.searchTerms, this, callback);
        history.add(id);
        callback.setHandle(id);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Stops the search thread and cancels queued jobs when the panel is removed from its
        // parent.
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
        worker = null;
        flushHistory();
    }

    public void clearResults() {
        table.clearRows();
        flushHistory();
    }

    protected void flushHistory() {
        // Cancels every recorded id, newest first.
        for (int i = history.getSize() - 1; i >= 0; i--) {
            queue.cancel(history.get(i));
        }
    }

    protected void updateButtons() {
        boolean enabled = table.getRowCount() > 0;
        this.subscribeButton.setEnabled(enabled);
        this.unsubscribeButton.setEnabled(enabled);
    }

    protected FlaggedValue findRow(TaskProgress item) {
        return this.itemsByKey != null ? (FlaggedValue) this.itemsByKey.get(item.getLabel()) : null;
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // sc0 subscribes and uc1 unsubscribes the selected rows.
        if (cmd == "sc0") {
            selectAll();
        } else if (cmd == "uc1") {
            deselectAll();
        }
    }

    public void accept(List items) {
        boolean changed = false;
        TaskProgress item;
        FlaggedValue row;
        for (Iterator it = items.iterator(); it.hasNext();) {
            item = (TaskProgress) it.next();
            row = findRow(item);
            if (row != null) {
                fillRow(row);
                changed = true;
            }
        }
        // Repaints once, and only if an item in the list had a row.
        if (changed) {
            table.repaint();
        }
    }
}
