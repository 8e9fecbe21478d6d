package app.core;

/**
 * The table of the download queue. It is sorted at first by the given
 * column and direction (1 ascending, 2 descending) if that column can be
 * sorted; otherwise the rows keep the order of the queue.
 */
public class DownloadsTableModel extends GridTable {

    private int sortColumn = -1;

    private int sortDirection = 1;

    public void setSortColumn(int column) {
        this.sortColumn = column;
    }

    public void setSortDirection(int direction) {
        this.sortDirection = direction;
    }

    public void setColumns(GridColumn[] columns) {
        super.setColumns(columns);
        // Sorting happens only here. Changing column or direction later has no effect until
        // setColumns runs again. Any direction other than 1 sorts descending.
        if (columns != null && sortColumn >= 0 && sortColumn < columns.length && columns[sortColumn].isSortable()) {
            sortByColumn(sortColumn, sortDirection == 1);
        }
    }
}
