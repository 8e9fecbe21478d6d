/*
 * Lays out a container's visible components on a grid, taking the column count, spacing, uniform
 * sizing and overlay border from the constructor spec and each component's span, padding, fill,
 * expand and alignment from its SpannedCell. placeCells first gives every component a grid cell
 * and caches that placement. trackSizes turns component sizes into column widths and row heights.
 * positions turns those into edges and shares out leftover space, and layoutContainer fits each
 * component inside its cell, all under the container's tree lock.
 */
package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A grid layout set up by a spec string such as "columns=2, padding=2:2:2:2, align=top:left"
 * or "cols=1, padx=0, pady=0, halign=left". Components fill the grid row by row; the string
 * given to <code>add(component, spec)</code> overrides the settings of that one cell
 * ("colspan=2, fill=x, expand=x"). Paddings are top:right:bottom:left.
 */
public class FormLayout implements LayoutManager2 {
	static final Integer DEFAULT_PADDING = toInteger(0);
	static final Integer DEFAULT_VALUE = toInteger(0);

	/**
	 * Container-wide settings from the constructor spec: the column count, spacing, uniform flags
	 * and border switch.
	 */
	final ListLayoutSettings defaults;
	/** The cell (a SpannedCell) of each component. */
	final Map constraints = new HashMap();
	/** Grid column and row of each component, by component index. */
	int[] cellColumns, cellRows;
	/** Left/top edge of each column/row, and the right/bottom edge of the last one. */
	int[] columnPositions, rowPositions;
	/**
	 * Rows the grid covers, rowspans included; set by placeCells and used as the row count in
	 * trackSizes.
	 */
	private int rowCount;
	/**
	 * Set by placeCells and cleared by settingsChanged; while it is set, placeCells keeps its
	 * arrays unless the component count has changed.
	 */
	private boolean placed;

	public FormLayout(String spec) {
		defaults = new ListLayoutSettings(this);
		defaults.applyProperties(parseSpec(spec));
	}

	/** Splits "key=value, key=value" into a map. */
	private static Map parseSpec(String spec) {
		// Keys and values are trimmed and kept as strings. A piece with no '=', or with nothing
		// before it, is dropped, and a repeated key keeps its last value.
		Map map = new HashMap();
		StringTokenizer t = new StringTokenizer(spec, ",");
		while (t.hasMoreTokens()) {
			String pair = t.nextToken();
			int i = pair.indexOf('=');
			if (i > 0) map.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
		}
		return map;
	}

	static Integer parseInteger(Object value) {
		return value == null ? null : Integer.valueOf(((String) value).trim());
	}

	/** Parses "a:b:..." into count values; fewer values repeat ("2" is 2:2:2:2, "1:2" is 1:2:1:2). */
	static Integer[] parseIntegers(Object value, int count) {
		if (value == null) return null;
		String[] parts = ((String) value).split(":");
		Integer[] result = new Integer[count];
		// Values wrap by index: for "1:2" and count 4, i % 2 picks parts 0,1,0,1, giving 1,2,1,2;
		// values past count are ignored.
		for (int i = 0; i < count; i++) result[i] = parseInteger(parts[i % parts.length]);
		return result;
	}

	static Integer toInteger(int value) {
		return Integer.valueOf(value);
	}

	/** Called when a setting changes: the grid is placed anew. */
	void settingsChanged() {
		placed = false;
	}

	private SpannedCell cellOf(Component comp) {
		SpannedCell cell = (SpannedCell) constraints.get(comp);
		if (cell == null) {
			cell = new SpannedCell(this, new HashMap());
			constraints.put(comp, cell);
		}
		return cell;
	}

	public void addLayoutComponent(Component comp, Object spec) {
		// Any constraint that is not a String, including the null from the name-based add, gives a
		// cell with an empty map.
		constraints.put(comp, new SpannedCell(this, spec instanceof String ? parseSpec((String) spec) : new HashMap()));
		settingsChanged();
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, null);
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
		settingsChanged();
	}

	public void invalidateLayout(Container target) {
		settingsChanged();
	}

	/** Gives each visible component its grid column and row, skipping cells taken by spans. */
	private void placeCells(Container parent) {
		int count = parent.getComponentCount();
		// Adding or removing a component changes the count, which forces a new placement even
		// while the flag is set.
		if (placed && cellColumns.length == count) return;
		int columns = Math.max(1, defaults.getColumns());
		int[] columnsUsed = new int[count], rowsUsed = new int[count];
		ArrayList taken = new ArrayList();
		int row = 0, column = 0;
		rowCount = 0;
		for (int i = 0; i < count; i++) {
			Component comp = parent.getComponent(i);
			// Hidden components and the overlay take no cell, and their slots in the result arrays
			// stay 0.
			if (!comp.isVisible() || comp instanceof CellOverlay) continue;
			SpannedCell cell = cellOf(comp);
			// Colspan is clipped to the column count so the search below can end; rowspan is not
			// clipped and may add rows.
			int w = Math.min(cell.getColspan(), columns), h = cell.getRowspan();
			// Moves right, wrapping rows, until the span fits and is free. Example with 2 columns:
			// after a cell at (0,0), a colspan-2 cell tries column 1 (1+2>2) and wraps to column 0
			// of row 1.
			while (column + w > columns || !isFree(taken, row, column, w, h)) {
				if (++column + w > columns) {
					column = 0;
					row++;
				}
			}
			for (int r = row; r < row + h; r++) {
				while (taken.size() <= r) taken.add(new boolean[columns]);
				for (int c = column; c < column + w; c++) ((boolean[]) taken.get(r))[c] = true;
			}
			columnsUsed[i] = column;
			rowsUsed[i] = row;
			rowCount = Math.max(rowCount, row + h);
			column += w;
		}
		cellRows = rowsUsed;
		cellColumns = columnsUsed;
		placed = true;
	}

	private static boolean isFree(ArrayList taken, int row, int column, int w, int h) {
		for (int r = row; r < row + h && r < taken.size(); r++)
			for (int c = column; c < column + w; c++)
				if (((boolean[]) taken.get(r))[c]) return false;
		return true;
	}

	/** The space a component needs in its cell: its size plus ipadding and padding. */
	private Dimension cellSize(Component comp, boolean minimum) {
		SpannedCell cell = cellOf(comp);
		Dimension d = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
		int[] pad = cell.getPadding(), ipad = cell.getIpadding();
		// Padding is top:right:bottom:left. Example: width 50, ipad[0] 4, padding 2:3:2:1 gives
		// 50+4+3+1 = 58.
		return new Dimension(d.width + ipad[0] + pad[1] + pad[3], d.height + ipad[1] + pad[0] + pad[2]);
	}

	/** Widths (horizontal) or heights of the columns or rows the components need. */
	private int[] trackSizes(Container parent, boolean horizontal, boolean minimum) {
		// Rows come from the last placeCells, which must run before this.
		int n = horizontal ? Math.max(1, defaults.getColumns()) : rowCount;
		int[] sizes = new int[n];
		for (int pass = 0; pass < 2; pass++) { // single cells first, then the spanning ones
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible() || comp instanceof CellOverlay) continue;
				SpannedCell cell = cellOf(comp);
				int start = horizontal ? cellColumns[i] : cellRows[i];
				int span = Math.min(horizontal ? cell.getColspan() : cell.getRowspan(), n - start);
				// Pass 0 sizes single-track cells and pass 1 the spanning ones, so a span only
				// adds what its tracks still lack.
				if ((span > 1) != (pass == 1)) continue;
				Dimension d = cellSize(comp, minimum);
				int need = horizontal ? d.width : d.height;
				for (int k = start; k < start + span; k++) need -= sizes[k];
				// The shortfall is spread evenly, and the first tracks take the remainder.
				// Example: need 100 over tracks of 10, 10, 10 leaves 70 (23 each, remainder 1),
				// giving 34, 33, 33.
				for (int k = start; need > 0 && k < start + span; k++) sizes[k] += need / span + (k - start < need % span ? 1 : 0);
			}
		}
		// Bit 64 evens out columns and bit 128 evens out rows, so every track takes the largest
		// size.
		if ((defaults.getUniformFlags() & (horizontal ? 64 : 128)) != 0) {
			int max = 0;
			for (int k = 0; k < n; k++) max = Math.max(max, sizes[k]);
			Arrays.fill(sizes, max);
		}
		return sizes;
	}

	private Dimension layoutSize(Container parent, boolean minimum) {
		synchronized (parent.getTreeLock()) {
			placeCells(parent);
			Insets insets = parent.getInsets();
			int[] spacing = defaults.getSpacing();
			int w = insets.left + insets.right + spacing[1] + spacing[3];
			int h = insets.top + insets.bottom + spacing[0] + spacing[2];
			int[] widths = trackSizes(parent, true, minimum), heights = trackSizes(parent, false, minimum);
			for (int k = 0; k < widths.length; k++) w += widths[k];
			for (int k = 0; k < heights.length; k++) h += heights[k];
			return new Dimension(w, h);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Gives the space beyond the preferred size (or takes the missing space) to the columns
	 * or rows holding a cell with expand=x or expand=y, and returns their edges.
	 */
	private int[] positions(Container parent, int[] sizes, boolean horizontal, int start, int space) {
		boolean[] expands = new boolean[sizes.length];
		int count = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible() || comp instanceof CellOverlay) continue;
			int k = horizontal ? cellColumns[i] : cellRows[i];
			// Only a cell's first column or row is marked, even when it spans, and each track
			// counts once.
			if ((cellOf(comp).getExpand() & (horizontal ? 64 : 128)) != 0 && !expands[k]) {
				expands[k] = true;
				count++;
			}
		}
		// A negative extra means the space is short, and the expanding tracks shrink, never below
		// 0.
		int extra = space;
		for (int k = 0; k < sizes.length; k++) extra -= sizes[k];
		int[] edges = new int[sizes.length + 1];
		edges[0] = start;
		for (int k = 0, done = 0; k < sizes.length; k++) {
			int size = sizes[k];
			// count is nonzero whenever expands[k] is set. Example: sizes 40 and 60, space 130,
			// column 1 expanding: extra 30 gives edges start, start+40, start+130.
			if (expands[k]) size = Math.max(0, size + extra / count + (done++ < extra % count ? 1 : 0));
			edges[k + 1] = edges[k] + size;
		}
		return edges;
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			// The overlay is inserted at index 0 only once; the resulting count change makes
			// placeCells place the cells anew.
			if (defaults.getBorder() && !(parent.getComponentCount() > 0 && parent.getComponent(0) instanceof CellOverlay))
				parent.add(new CellOverlay(this), 0);
			placeCells(parent);
			Insets insets = parent.getInsets();
			int[] spacing = defaults.getSpacing();
			int left = insets.left + spacing[3], top = insets.top + spacing[0];
			columnPositions = positions(parent, trackSizes(parent, true, false), true, left,
					parent.getWidth() - left - insets.right - spacing[1]);
			rowPositions = positions(parent, trackSizes(parent, false, false), false, top,
					parent.getHeight() - top - insets.bottom - spacing[2]);
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (comp instanceof CellOverlay) comp.setBounds(0, 0, parent.getWidth(), parent.getHeight());
				if (!comp.isVisible() || comp instanceof CellOverlay) continue;
				SpannedCell cell = cellOf(comp);
				int column = cellColumns[i], row = cellRows[i];
				int endColumn = Math.min(column + cell.getColspan(), columnPositions.length - 1);
				int endRow = Math.min(row + cell.getRowspan(), rowPositions.length - 1);
				int[] pad = cell.getPadding(), ipad = cell.getIpadding(), fill = cell.getFill();
				int x = columnPositions[column] + pad[3], y = rowPositions[row] + pad[0];
				int cw = columnPositions[endColumn] - x - pad[1], ch = rowPositions[endRow] - y - pad[2];
				Dimension d = comp.getPreferredSize();
				// Preferred size plus ipadding, capped at the cell but at least fill percent of
				// it. Example: cell 200, preferred 80: fill 100 gives 200, fill 0 gives 80.
				int w = Math.max(Math.min(d.width + ipad[0], cw), cw * fill[0] / 100);
				int h = Math.max(Math.min(d.height + ipad[1], ch), ch * fill[1] / 100);
				int align = cell.getAlignment();
				// Bit 32 puts the component at the right of its cell, bit 16 at the left, and
				// neither centers it; bits 8 and 4 do the same for bottom and top.
				if ((align & 32) != 0) x += cw - w;
				else if ((align & 16) == 0) x += (cw - w) / 2;
				if ((align & 8) != 0) y += ch - h;
				else if ((align & 4) == 0) y += (ch - h) / 2;
				comp.setBounds(x, y, w, h);
			}
		}
	}
}
