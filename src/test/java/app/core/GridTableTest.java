package app.core;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;

/**
 * GridTable sorts, filters and copies its rows as the panels use it: columns
 * and the collator first, rows added, then sortByColumn, a row filter on the
 * searched columns, and the copy action bound to Ctrl+C. A column's own
 * comparator compares the rows' items, here the group names by their length.
 */
public class GridTableTest {

	private GridTable table;

	@Before
	public void setUp() {
		table = new GridTable();
		GridColumn[] columns = {
			new GridColumn("Group", 200),
			new GridColumn("Count", 80),
			new GridColumn("Kind", 80) };
		// Ties in other columns are broken by this column.
		columns[0].setOrder(1);
		columns[1].setComparator(new Comparator() {
			public int compare(Object a, Object b) {
				// Compares the row items, the group names, by length: "comp.lang.java" (14) comes
				// before the three 19-character names, whose tie is broken by name, which gives
				// the counts 400, 5, 5, 30.
				return ((String) a).length() - ((String) b).length();
			}
		});
		table.setColumns(columns);
		// With the collator, "Alt.Binaries.Movies" sorts between the ebooks and sounds groups.
		// Plain String order would put the capital A before all the lower-case names.
		table.setComparator(new BundleLoader("en").getCollator());
		table.addRows(new FlaggedValue[] {
			row("alt.binaries.sounds", 30, "b"),
			row("Alt.Binaries.Movies", 5, "a"),
			row("comp.lang.java", 400, "a"),
			row("alt.binaries.ebooks", 5, "c") });
	}

	private static FlaggedValue row(String group, int count, String kind) {
		return new FlaggedValue(new Object[] { group, Integer.valueOf(count), kind }, group);
	}

	private String column(int column) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < table.getRowCount(); i++)
			sb.append(i > 0 ? "," : "").append(table.getRow(i).getValues()[column]);
		return sb.toString();
	}

	@Test
	public void sortsByTextWithTheCollatorBothWays() {
		table.sortByColumn(0, true);
		assertEquals("alt.binaries.ebooks,Alt.Binaries.Movies,alt.binaries.sounds,comp.lang.java", column(0));
		table.sortByColumn(0, false);
		assertEquals("comp.lang.java,alt.binaries.sounds,Alt.Binaries.Movies,alt.binaries.ebooks", column(0));
	}

	@Test
	public void sortsWithTheColumnComparatorAndBreaksTiesByTheOrderedColumn() {
		table.sortByColumn(1, true);
		assertEquals("400,5,5,30", column(1));
		assertEquals("alt.binaries.ebooks", table.getRow(1).getExtra());
		assertEquals("Alt.Binaries.Movies", table.getRow(2).getExtra());
	}

	@Test
	public void keepsRowsAddedLaterInSortOrder() {
		table.sortByColumn(0, true);
		table.addRow(row("alt.binaries.test", 1, "a"));
		assertEquals("alt.binaries.ebooks,Alt.Binaries.Movies,alt.binaries.sounds,alt.binaries.test,comp.lang.java", column(0));
	}

	@Test
	public void filtersOnTheSearchedColumnsAndRestoresAllRows() {
		table.setFilterColumns(new int[] { 0 });
		table.setRowFilter(new WildcardQueryFilter("binaries"));
		// The match ignores case, so "Alt.Binaries.Movies" is kept; getRowCount counts the rows
		// that pass and getDisplayedRowCount all four.
		assertEquals(3, table.getRowCount());
		assertEquals(4, table.getDisplayedRowCount());

		// A term with "-" excludes the rows that contain it; the unsorted table keeps the order of
		// adding.
		table.setRowFilter(new WildcardQueryFilter("binaries -movies"));
		assertEquals("alt.binaries.sounds,alt.binaries.ebooks", column(0));

		// Rows added later go through the same filter, so "alt.binaries.movies.hd" stays hidden.
		table.addRow(row("alt.binaries.movies.hd", 2, "a"));
		table.addRow(row("alt.binaries.test", 1, "a"));
		assertEquals("alt.binaries.sounds,alt.binaries.ebooks,alt.binaries.test", column(0));

		table.setRowFilter(null);
		assertEquals(6, table.getRowCount());
	}

	@Test
	public void filterOnlyLooksAtTheSearchedColumns() {
		table.setFilterColumns(new int[] { 2 });
		// The Kind column holds "a" only for Movies and comp.lang.java; the group names, though
		// full of a's, are not searched.
		table.setRowFilter(new WildcardQueryFilter("a"));
		assertEquals("Alt.Binaries.Movies,comp.lang.java", column(0));
	}

	@Test
	public void copiesTheSelectedRowsWithTheHeaderAsTabSeparatedText() throws Exception {
		table.sortByColumn(0, true);
		table.setRowSelected(0, true);
		table.setRowSelected(3, true);
		// After the sort, rows 0 and 3 are the ebooks group and comp.lang.java; the header line
		// comes first and each line ends in "\n".
		table.getActionMap().get("CC_0").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "CC_0"));
		Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals("Group\tCount\tKind\nalt.binaries.ebooks\t\tc\ncomp.lang.java\t\ta\n", text);
	}
}
