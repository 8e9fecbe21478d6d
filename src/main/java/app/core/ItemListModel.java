package app.core;

public class ItemListModel extends SelectableListModel
{
	private final FilterOption[] items;
	final FilterPanel2 owner;

	public ItemListModel(FilterPanel2 owner, FilterOption[] i)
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
