/*
 * Callbacks for a download list being replaced, losing items, or having one Download replaced by
 * another.
 */
package app.core;

import java.util.ArrayList;

public interface ListObserver {
	public void onListChanged(ArrayList newColl, boolean downloadResult);
	public void onItemsRemoved(ArrayList addedColl);
	public void onItemMoved(Download old, Download _new);
}
