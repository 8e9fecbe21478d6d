/*
 * Exposes a fixed FilterOption array as a list model; indices pass straight to the array, whose
 * reference is stored as given.
 */
package app.core;

public class ItemListModel extends SelectableListModel
{
	private final FilterOption[] items;
	final BaseFilterOptionsPanel owner;

	public ItemListModel(BaseFilterOptionsPanel owner, FilterOption[] i)
	{
		super();
		this.owner = owner;
		this.items = i;
	}

	public Object getElementAt(int i)
	{
		return items[i];
	}

	public int getSize()
	{
		return items.length;
	}
}
