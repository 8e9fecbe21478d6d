/*
 * Reloads the owning search panel's data and action states whenever a list selection change
 * finishes.
 */
package app.core;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the owning panel once the list selection has settled.
 */
class SelectionRefresher implements ListSelectionListener
{

    final BaseSearchPanel owner;


    SelectionRefresher(BaseSearchPanel owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        // Events sent while the selection is still adjusting are ignored, so a drag reloads only
        // once.
        if (!event.getValueIsAdjusting())
        {
            owner.reloadData();
            owner.updateActions();
        }
    }

}
