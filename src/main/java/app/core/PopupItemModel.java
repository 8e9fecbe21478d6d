/*
 * Backs a combo box that shows an all-groups entry at index 0, followed by the selected server's
 * groups sorted with a collating comparator. reload rebuilds the list, keeps the previous
 * selection if an equal group is still present, and otherwise falls back to the all-groups entry.
 * scheduleUpdate then cancels any earlier request and submits the groups whose progress is unset
 * to the host's history queue. Results come back through accept, which repaints the changed rows
 * in contiguous runs while the popup is open and refreshes the host's header options and buttons
 * when the selected provider is among them.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class PopupItemModel extends SelectableListModel implements ListConsumer
{
    /**
     * Index 0 always holds allGroups and every later element is a TaskProgress, which
     * scheduleUpdate relies on when it casts from index 1.
     */
    private final ArrayList items = new ArrayList (64);
    final SourceSelectionPanel host;
    private final String allGroups;
    
    public PopupItemModel (final SourceSelectionPanel host)
    {
        super();
        this.host = host;
        this.allGroups = host.bundle.lookup ("main.label.sel_ng");
        this.items.add (this.allGroups);
    }
    
    public void reload()
    {
        // The old size is kept so listeners are told about the removed rows before new ones
        // arrive; a list of 5 fires removal of rows 1 to 4.
        final int psize = this.items.size();
        this.items.clear();
        this.items.add (this.allGroups);
        if (psize > 1) {
            fireIntervalRemoved (1, psize-1);
        }
        boolean nullSelection = true;
        final NewsServer ns = this.host.getSelectedItem();
        if (ns != null) {
            try {
                // The flag stays set for the whole rebuild and is cleared in finally even if
                // loading or sorting throws.
                this.host.pendingSelection = true;
                final ArrayList lst = ns.getGroupList();
                Collections.sort (lst, new CollatingComparator());
                for (int i = 0, N = lst.size(); i < N; ++i) {
                    final TaskProgress tp = (TaskProgress)lst.get (i);
                    this.items.add (tp);
                    // Matching by equality rather than identity lets the freshly loaded instance
                    // replace the old selected one.
                    if (tp.equals (this.selectedItem)) {
                        this.selectedItem = tp;
                        nullSelection = false;
                    }
                }
                final int csize = this.items.size();
                if (csize > 1) {
                    fireIntervalAdded (1, csize-1);
                }
                if (nullSelection) {
                    setSelectedItem (this.allGroups);
                }
                // Passing false keeps the existing progress, so only groups that are still unset
                // get requested.
                scheduleUpdate (false);
            }
            finally {
                this.host.pendingSelection = false;
            }
            // Once the host is initialized, failing to match the previous selection triggers the
            // host's add action.
            if (this.host.initialized) {
                if (nullSelection) {
                    this.host.onAddClicked();
                }
            }
        }
        else if (psize != 1) {
            this.selectedItem = this.allGroups;
            fireContentsChanged (0, 0);
        }
        if (this.host.initialized) {
            this.host.context.getMenuBar().updateAll();
        }
    }
    
    public void scheduleUpdate (final boolean order)
    {
        // The earlier submission is cancelled first, even when nothing new will be submitted.
        if (this.host.lastIndex >= 0) {
            this.host.history.cancel (this.host.lastIndex);
        }
        final ArrayList items = this.items;
        final int N = items.size();
        if (N < 2) return;
        final ArrayList unset = new ArrayList (N-1);
        for (int i = 1; i < N; ++i) {
            final TaskProgress tp = (TaskProgress)items.get (i);
            // When order is true, each group is reset before its unset state is checked.
            if (order) tp.reset();
            if (tp.isUnset()) unset.add (tp);
        }
        if (unset.size() > 0) {
            // The returned index is kept so the next call can cancel this submission; results come
            // back to this model through accept.
            this.host.lastIndex = this.host.history.submit (
                    unset,
                    this.host.getSelectedItem(),
                    this,
                    new ErrorDialogCallback (this.host));
        }
    }
    
    protected int indexOfItem (final TaskProgress gp)
    {
        final ArrayList lst = this.items;
        // Matches by identity, scanning from the end, and returns -1 when the item is absent.
        for (int i = lst.size()-1; i >= 0; -- i) {
            if (lst.get(i) == gp) return i;
        }
        return -1;
    }
    
    public int getSize() {
        return this.items.size();
    }
    
    public Object getElementAt (final int idx) {
        return this.items.get (idx);
    }
    
    /**
     * Computed once, so the check below is skipped cheaply when assertions are disabled for the
     * panel class.
     */
    private static final boolean assertionsOff =
            !SourceSelectionPanel.class.desiredAssertionStatus();
    
    public void accept (final List items)
    {
        if (this.host.newsgroupCombo.isPopupVisible())
        {
            final int[] indices = new int[items.size()];
            int j = 0;
            for (final Iterator i = items.iterator(); i.hasNext();)
            {
                final TaskProgress tp = (TaskProgress)i.next();
                final int idx = indexOfItem (tp);
                indices[j++] = idx;
            }
            if (!assertionsOff && j != indices.length) {
                throw new AssertionError();
            }
            // Sorting moves the -1 entries for items not found to the front and puts adjacent rows
            // together; for example, 5, 2, 3, -1 becomes -1, 2, 3, 5, which fires changes for rows
            // 2 to 3 and 5 to 5.
            Arrays.sort (indices);
            int s = 0;
            // skip items that were not found
            for (; s < indices.length && indices[s] < 0; ++s);
            while (s < indices.length)
            {
                int e = s;
                // A duplicate index ends a run, so 2, 2, 3 fires one event for row 2 and another
                // for rows 2 to 3.
                while (e+1 < indices.length && indices[e+1] == indices[e]+1) {
                    ++e;
                }
                fireContentsChanged (indices[s], indices[e]);
                s = e+1;
            }
        }
        // This runs whether or not the popup is shown, and it refreshes only once even if the
        // current provider appears more than once.
        final TaskProgress current = this.host.getSelectedProvider();
        if (current != null)
        {
            for (final Iterator i = items.iterator(); i.hasNext(); ) {
                if (current == (TaskProgress)i.next()) {
                    this.host.headerOptions.onRangeLoaded (current);
                    this.host.updateButtons();
                    return;
                }
            }
        }
    }
}
