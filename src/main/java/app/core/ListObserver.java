package app.core;

import java.util.ArrayList;

public interface ListObserver {
	public void onListChanged(ArrayList newColl, boolean downloadResult);
	public void onItemsAdded(ArrayList addedColl);
	public void onSelectionChanged(Download old, Download _new);
}
