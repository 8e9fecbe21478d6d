package app.core;

import java.util.Comparator;

/**
 * Orders the rows of a table by the values of its sort columns, the first
 * column first. A column's own comparator compares the rows' items; a column
 * without one compares the cells with the table's.
 */
class EntrySorter implements Comparator {

	final GridTable table;
	private Comparator comparator;
	private int[] columns = GridTable.EMPTY_INDICES;
	private boolean ascending = true;

	EntrySorter(GridTable table, Comparator comparator) {
		this.table = table;
		this.comparator = comparator;
	}

	void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	void setColumns(int[] columns) {
		this.columns = columns;
	}

	void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public int compare(Object o1, Object o2) {
		Object[] v1 = ((FlaggedValue) o1).getValues();
		Object[] v2 = ((FlaggedValue) o2).getValues();
		for (int i = 0; i < columns.length; i++) {
			int column = columns[i];
			Comparator c = table.getColumnComparator(column);
			int result = c == null ? comparator.compare(v1[column], v2[column])
					: c.compare(((FlaggedValue) o1).getExtra(), ((FlaggedValue) o2).getExtra());
			if (result != 0)
				return ascending ? result : -result;
		}
		return 0;
	}
}
