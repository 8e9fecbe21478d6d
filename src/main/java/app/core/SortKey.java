package app.core;

/**
 * A column of a table and its rank among the sort columns.
 */
class SortKey implements Comparable {

	final GridTable table;
	private final int column;
	private final int order;

	SortKey(GridTable table, int column, int order) {
		this.table = table;
		this.column = column;
		this.order = order;
	}

	int getColumn() {
		return column;
	}

	public int compareTo(Object o) {
		int other = ((SortKey) o).order;
		return order == other ? 0 : order < other ? -1 : 1;
	}
}
