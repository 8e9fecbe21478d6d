/*
 * Serves five entries, read once from the panel's label and category fields at construction,
 * through the list model's size and index lookups.
 */
package app.core;

import java.util.ArrayList;

public class FieldListModel extends SelectableListModel {
	final GroupBrowsePanel source;

	private final ArrayList items = new ArrayList(5);

	public FieldListModel(GroupBrowsePanel source) {
		super();
		this.source = source;
		// Insertion order fixes the indices: the label sits at 0 and the four categories at 1 to
		// 4.
		items.add(source.selectCategoryLabel);
		items.add(source.photoCategory);
		items.add(source.videoCategory);
		items.add(source.audioCategory);
		items.add(source.allCategory);
	}

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int i) {
		// An index outside 0 to 4 throws IndexOutOfBoundsException from ArrayList.
		return items.get(i);
	}
}
