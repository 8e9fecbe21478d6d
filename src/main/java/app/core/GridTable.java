/*
 * Shows rows of FlaggedValue cells in a scrollable Swing component that paints itself and handles
 * mouse, drag, keyboard and clipboard selection. Per-row state lives on the row objects: flag one
 * marks a selected row, flag two the focused row and flag four the anchor for shift ranges, while
 * selectedCount mirrors how many rows carry flag one. Most mutating methods set batchUpdate, so
 * repaints of changed rows are queued by markDirty and drawn as one union rectangle by
 * flushRepaint once the batch ends. Filtering keeps the complete set in filteredRows and rebuilds
 * rows from it. Sorting installs an EntrySorter as the comparator of the row list.
 */
package app.core;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridTable extends JComponent implements Scrollable, UiConstants
{
    /**
     * Shared zero-length result that getSelectedIndices returns when nothing is selected, so
     * callers must not write into it.
     */
    protected static final int[] EMPTY_INDICES = new int[0];

    /**
     * One tracker is shared by every table. A table attaches in addNotify and detaches in
     * removeNotify when registered is true, and key presses and sorting ask the tracker to hide
     * its popup.
     */
    protected static final TooltipController focusTracker = new TooltipController();
    /**
     * Source-over composite at 25 percent opacity, used to tint the rubber-band rectangle while a
     * drag selection is painted.
     */
    protected static final AlphaComposite selectionComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25F);

    /**
     * Platform menu shortcut modifier (Ctrl, or Command on macOS). It drives the copy key
     * bindings, shortcut+A select-all, shortcut-click toggling and toggling while dragging.
     */
    protected static final int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private static ClipboardOwner clipboardOwner = new NoopClipboardOwner();

    /**
     * Rows currently displayed. While a filter is active this list holds only the matching rows.
     * Every row index used by selection, focus, painting and hit-testing refers to this list.
     */
    protected final EntryList rows = new EntryList(256);

    /**
     * Pixel height of a row without the gap. setRowHeight keeps it at or above minRowHeight.
     */
    private int rowHeight = 17;
    /**
     * When true, installing a cell styler replaces the row height with the styler's getStyleFlags
     * result.
     */
    boolean autoStyle = true;
    /**
     * Extra pixels below each row. The vertical stride is rowHeight + rowGap, so with 17 + 1 = 18,
     * row 10 starts at y = 180.
     */
    protected int rowGap = 1;
    protected boolean showGrid = false;
    protected boolean selectable = true;
    /**
     * With mode 1, a shortcut-click toggles any row and shift extends ranges. With mode 0, a
     * shortcut-click toggles a row only while nothing is selected, and shift does not select.
     */
    protected int selectionMode = 1;

    protected Color selectedForeground;
    protected Color selectedBackground;
    protected Color inactiveSelectionBackground;
    protected Color defaultForeground;
    protected Color focusBorderColor;
    protected Color gridColor;

    /**
     * Must equal the number of rows carrying flag one. updateRowSelection keeps it in step, and
     * getSelectedIndices sizes its result from it.
     */
    private int selectedCount = 0;
    /**
     * Hint only, and it may go stale when rows move or are removed. getLastSelectedIndex rechecks
     * it before trusting it.
     */
    private int lastSelectedIndex = -1;
    /**
     * While true, repaint() does nothing and row repaints are queued in dirtyRows. Code that sets
     * it resets it in a finally block and then calls flushRepaint or repaint.
     */
    protected boolean batchUpdate = false;
    /**
     * Cached index of the row carrying flag two; getFocusedIndex validates it on every read.
     */
    private int focusIndex = -1;

    protected GridColumn[] columns = null;
    private ColumnHeaderView header = null;
    protected int defaultRowHeight = 20;
    protected int cellPadding = 2;

    protected final ArrayList selectionListeners = new ArrayList(2);

    protected PopupProvider popupHandler = null;
    protected PopupMouseListener mouseHandler = null;

    protected EntryFilter rowFilter = null;
    /**
     * Indices of the columns whose values are handed to the filter. Filtering is active only when
     * this array is non-empty and the filter is non-empty.
     */
    protected int[] filterColumns = null;
    /**
     * Reused argument buffer for the filter. setFilterColumns sizes it to filterColumns.length and
     * matchesFilter fills it.
     */
    private Object[] rowScratch = null;
    // complete row set kept while a filter is active
    protected final EntryList filteredRows = new EntryList(0);

    /**
     * Created lazily by the first sortByColumn call. Once sorted is true, single rows are inserted
     * at their sorted position and restored or filtered sets are re-sorted.
     */
    protected EntrySorter sorter = null;
    protected boolean sorted = false;

    /**
     * Controls whether addNotify and removeNotify attach this table to the shared focusTracker.
     */
    protected boolean registered = true;
    protected Dimension preferredViewportSize = null;

    /**
     * Union of all queued row bounds, built by flushRepaint.
     */
    protected final Rectangle dirtyRect = new Rectangle(0, 0, 0, 0);
    /**
     * Indices of visible rows waiting for repaint. The first dirtyCount entries are valid, and the
     * array doubles when full.
     */
    protected int[] dirtyRows = new int[16];
    protected int dirtyCount = 0;

    /**
     * Scratch objects reused by painting, hit tests and scrolling to avoid allocation. A rectangle
     * returned from a call that fills scratchRect must be used before the next such call.
     */
    private final Rectangle scratchRect = new Rectangle();
    private final Rectangle scratchRect2 = new Rectangle();
    private final Dimension scratchDim = new Dimension();

    /**
     * cellStyler supplies per-row background, foreground and font during painting. textRenderer
     * supplies tooltip text through getValue.
     */
    StyleResolver cellStyler = null;
    StyleResolver textRenderer = null;
    private ChangeListener styleListener = null;
    protected int minRowHeight = 2;
    /**
     * Handed to the EntrySorter when the first sort creates it. sortByColumn throws
     * IllegalStateException if this is still null at that point.
     */
    protected Comparator comparator = null;
    /**
     * Paints cells whose column has no renderer. paintComponent passes it the value's toString
     * form, and getColumnWidth measures with it.
     */
    protected final CellPainter defaultRenderer = new StringCellRenderer();
    /**
     * Added as a child in the constructor so renderer components can be stamped onto this table.
     */
    protected final CellRendererPane rendererPane = new CellRendererPane();

    /**
     * True between the first qualifying drag and mouse release. While it is set, paintComponent
     * draws the rubber band spanning anchorPoint and dragPoint.
     */
    private boolean dragSelecting = false;
    private final Point anchorPoint = new Point();
    private final Point dragPoint = new Point();

    /**
     * Reusable staging list for prependRows. It is cleared before and after each use.
     */
    private final EntryList pendingRows = new EntryList();


    public GridTable()
    {
        // Starts with no columns; setColumns supplies them later. paintComponent and
        // getPreferredSize treat a null column array as empty.
        this(null);
    }

    public GridTable(GridColumn[] columns)
    {
        this.columns = columns;
        add(rendererPane);

        // Colours and font come from the look-and-feel Table keys. The inactive selection colour
        // borrows the table header background.
        UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
        Color color = lookAndFeelDefaults.getColor("Table.foreground");
        setForeground(color);
        Color color1 = lookAndFeelDefaults.getColor("Table.background");
        setBackground(color1);
        setFont(lookAndFeelDefaults.getFont("Table.font"));

        selectedForeground = lookAndFeelDefaults.getColor("Table.selectionForeground");
        selectedBackground = lookAndFeelDefaults.getColor("Table.selectionBackground");
        inactiveSelectionBackground = lookAndFeelDefaults.getColor("TableHeader.background");
        defaultForeground = color;
        focusBorderColor = lookAndFeelDefaults.getColor("Table.selectionForeground");
        // Grid lines use a darker background. Darkening pure black returns black again, so the
        // equality test switches to a brighter shade to keep the lines visible.
        gridColor = color1.darker();

        if (gridColor.equals(color1))
        {
            gridColor = color1.brighter();
        }


        // Both copy keystrokes below are bound to this single action key.
        getActionMap().put("CC_0", new MenuAction(this));
        InputMap inputMap = getInputMap(WHEN_FOCUSED);

        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutMask);

        if (keyStroke != null)
        {
            inputMap.put(keyStroke, "CC_0");
        }

        KeyStroke keyStroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, shortcutMask);

        if (keyStroke1 != null)
        {
            inputMap.put(keyStroke1, "CC_0");
        }

        // Enabling these masks routes mouse, motion, key and focus events to the processXxxEvent
        // overrides even when no listener is registered.
        enableEvents(
            AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

    public void setRowHeight(int height)
    {
        // The comparison happens before clamping. For example, with minRowHeight 2,
        // setRowHeight(0) stores 2, and a later setRowHeight(0) revalidates again because 0
        // differs from 2.
        if (rowHeight != height)
        {
            rowHeight = Math.max(height, minRowHeight);

            revalidate();
            repaint();
        }
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    public void setMinRowHeight(int height)
    {
        // Affects only later setRowHeight calls; the current height is not re-clamped.
        minRowHeight = height;
    }

    public int getRowGap()
    {
        return rowGap;
    }

    public Dimension getPreferredSize()
    {
        // The width sums the column width fields. The height is displayed rows times stride, so
        // 100 rows at 17 + 1 give 1800 pixels.
        if (this.columns == null)
            return new Dimension(0, 0);

        int totalWidth = 0;
        GridColumn[] cols = this.columns;

        for (int i = cols.length - 1; i >= 0; i--)
        {
            totalWidth += cols[i].width;
        }

        int totalHeight = rows.size() * (getRowHeight() + rowGap);

        return new Dimension(totalWidth, totalHeight);
    }

    protected int getColumnWidth(int column)
    {
        // Measures the widest non-null cell through the column painter, or the default renderer,
        // with a floor of 5, then adds padding on both sides. A widest cell of 40 gives 40 + 2 + 2
        // = 44, and an all-null column gives 9.
        int maxWidth = 5;
        FlaggedValue[] rowArray = rows.getItems();
        CellPainter painter = columns[column].getRenderer();

        if (painter == null)
        {
            painter = defaultRenderer;
        }

        GridColumn col = columns[column];

        for (int rowIndex = rows.size() - 1; rowIndex >= 0; rowIndex--)
        {
            FlaggedValue row = rowArray[rowIndex];

            if (row.getValues()[column] != null)
            {
                int width = painter.getCellSize(this, row, rowIndex, col, column, row.getValues()[column], scratchDim).width;

                if (width > maxWidth)
                {
                    maxWidth = width;
                }
            }
        }

        return maxWidth + cellPadding + cellPadding;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public void setSelectionMode(int mode)
    {
        this.selectionMode = mode;
    }

    public boolean isSingleSelectMode()
    {
        return selectable && selectionMode == 1;
    }

    public void setRowSelected(FlaggedValue row, boolean selected)
    {
        // Finds the row by identity among displayed rows. A row that is not displayed is ignored,
        // and unlike the index overload the focus does not move.
        int index = indexOfRow(row);

        if (index >= 0)
        {
            updateRowSelection(index, selected, true, false);
        }
    }

    public void setRowSelected(int index, boolean selected)
    {
        updateRowSelection(index, selected, true, false);
        // Also moves focus to the row, which scrolls it into view when no batch is open.
        setFocusIndex(index);
    }

    protected void updateRowSelection(int index, boolean selected, boolean fireEvent, boolean immediate)
    {
        // Central selection toggle, and the index must be within rows. A row already in the
        // requested state is skipped, so selectedCount stays equal to the number of flag-one rows.
        // With fireEvent, listeners get an event for this one row whose isAdjusting equals
        // immediate.
        FlaggedValue row = rows.get(index);

        if (row.isFlagOne() != selected)
        {
            row.setFlagOne(selected);

            if (selected)
            {
                selectedCount++;
                // Deselecting some other row later does not reset this hint; getLastSelectedIndex
                // revalidates it.
                lastSelectedIndex = index;
            }
            else
            {
                selectedCount--;

                if (selectedCount == 0)
                {
                    lastSelectedIndex = -1;
                }
            }

            if (fireEvent)
            {
                fireSelectionChanged(index, index, immediate);
            }

            // Inside a batch the row is only queued, because an immediate repaint would be wasted
            // when many rows change together.
            if (batchUpdate)
            {
                markDirty(index);
            }
            else
            {
                Rectangle rectangle = getRowBounds(index, scratchRect);
                repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            }
        }
    }

    public void selectRange(int start, int end)
    {
        // Swaps reversed bounds, so selectRange(7, 3) selects rows 3 through 7 inclusive.
        if (start > end)
        {
            int tmp = start;
            start = end;
            end = tmp;
        }

        try
        {
            batchUpdate = true;
            // Clearing fires one event marked as adjusting. The per-row updates fire none, and the
            // single non-adjusting event for the whole range follows the loop.
            deselectAll(true);

            for (int i = start; i <= end; i++)
            {
                updateRowSelection(i, true, false, true);
            }

            fireSelectionChanged(start, end, false);
        }
        finally
        {
            batchUpdate = false;
            // Closing the batch flushes the queued rows as one repaint.
            flushRepaint();
        }
    }

    public void selectAll()
    {
        int count = rows.size();

        // An empty table is skipped so selectRange never receives an end of -1.
        if (count > 0)
            selectRange(0, count - 1);
    }

    public void clearSelection()
    {
        // Passes false, so listeners receive a final event rather than an adjusting one.
        deselectAll(false);
    }

    protected void deselectAll(boolean notify)
    {
        // The argument becomes the isAdjusting value of the fired event. With exactly one selected
        // row, only that row is cleared and reported.
        if (selectedCount == 0)
            return;

        if (selectedCount == 1)
        {
            int sel = getLastSelectedIndex();

            if (sel != -1)
            {
                updateRowSelection(sel, false, false, notify);
                fireSelectionChanged(sel, sel, notify);

                return;
            }
        }

        // A batch is opened only when none is running, so calls nested inside selectRange or
        // handleSelect leave the outer batch to flush.
        boolean startBatch = !batchUpdate;

        try
        {
            if (startBatch)
            {
                batchUpdate = true;
            }

            FlaggedValue[] rowArray = rows.getItems();

            // Scans from the end and stops as soon as selectedCount reaches zero. The event then
            // reports the whole range 0 to size - 1.
            for (int i = rows.size() - 1; i >= 0; i--)
            {
                if (rowArray[i].isFlagOne())
                {
                    updateRowSelection(i, false, false, true);

                    if (selectedCount == 0)
                    {
                        break;
                    }
                }
            }

            lastSelectedIndex = -1;
            fireSelectionChanged(0, rows.size() - 1, notify);
        }
        finally
        {
            if (startBatch)
            {
                batchUpdate = false;
                flushRepaint();
            }
        }
    }

    public int getSelectedCount()
    {
        return selectedCount;
    }


    public int getLastSelectedIndex()
    {
        // Returns the cached index while it still points at a selected row. Otherwise it scans
        // backwards and caches the highest selected index, so with rows 2 and 5 selected and a
        // stale cache it returns 5.
        if (selectedCount == 0)
        {
            return -1;
        }
        else if (lastSelectedIndex < 0 || lastSelectedIndex >= rows.size() || !rows.get(lastSelectedIndex).isFlagOne())
        {
            FlaggedValue[] rowArray = rows.getItems();

            for (int i = rows.size() - 1; i >= 0; i--)
            {
                if (rowArray[i].isFlagOne())
                {
                    return lastSelectedIndex = i;
                }
            }

            return -1;
        }
        else
        {
            return lastSelectedIndex;
        }
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getDisplayedRowCount()
    {
        // While filtering, filteredRows holds the complete set, so this returns the total row
        // count. getRowCount returns only the matching rows.
        if (isFiltered())
        {
            return filteredRows.size();
        }
        else
        {
            return rows.size();
        }
    }

    public int[] getSelectedIndices()
    {
        // Returns indices in ascending order. The array is filled from its end during a backward
        // scan, so flags on rows 1, 4 and 9 yield [1, 4, 9]. The scan stops once selectedCount
        // entries are found.
        if (selectedCount == 0)
        {
            return EMPTY_INDICES;
        }
        else if (selectedCount == 1 && lastSelectedIndex >= 0 && lastSelectedIndex < rows.size() && rows.get(lastSelectedIndex).isFlagOne())
        {
            return new int[]{lastSelectedIndex};
        }
        else
        {
            FlaggedValue[] rowArray = rows.getItems();
            int[] selected = new int[selectedCount];
            int remaining = selectedCount;

            for (int rowIdx = rows.size() - 1; rowIdx >= 0; rowIdx--)
            {
                if (rowArray[rowIdx].isFlagOne())
                {
                    remaining--;
                    selected[remaining] = rowIdx;
                    if (remaining == 0)
                        break;
                }
            }

            return selected;
        }
    }


    public boolean isFocusable()
    {
        // An empty table refuses focus, so clicks and tab traversal skip it until rows arrive.
        return super.isFocusable() && rows.size() > 0;
    }

    protected int getFocusedIndex()
    {
        // Same validation pattern as getLastSelectedIndex, applied to flag two. Returns -1 when no
        // displayed row holds the focus flag.
        if (focusIndex < 0 || focusIndex >= rows.size() || !rows.get(focusIndex).isFlagTwo())
        {
            FlaggedValue[] rowArray = rows.getItems();
            for (int i = rows.size() - 1; i >= 0; i--)
            {
                if (rowArray[i].isFlagTwo())
                {
                    return focusIndex = i;
                }
            }

            return -1;
        }
        else
        {
            return focusIndex;
        }
    }

    protected void setFocusIndex(int index)
    {
        // Out-of-range indices are ignored. The flag moves from the old row to the new one, and
        // both rows are queued for repaint.
        if (index >= 0 && index < rows.size())
        {
            int old = getFocusedIndex();

            if (old != index)
            {
                if (old != -1)
                {
                    rows.get(old).setFlagTwo(false);
                    markDirty(old);
                }

                rows.get(index).setFlagTwo(true);
                focusIndex = index;
                markDirty(index);

                // Inside a batch the scroll and flush are left to the code that closes the batch.
                if (!batchUpdate)
                {
                    scrollRectToVisible(getRowBounds(index, scratchRect));
                    flushRepaint();
                }
            }
        }
    }

    public Rectangle getRowBounds(int row, Rectangle rectangle)
    {
        if (rectangle == null)
        {
            rectangle = new Rectangle();
        }

        // Full-width band covering a row and its gap. Row 3 with height 17 and gap 1 gives y = 54
        // and height 18.
        int height = getRowHeight();
        rectangle.x = 0;
        rectangle.y = row * (height + rowGap);
        rectangle.width = getWidth();
        rectangle.height = height + rowGap;

        return rectangle;
    }

    public Rectangle getCellBounds(int row, int column)
    {
        return getCellBounds(row, column, new Rectangle());
    }

    public Rectangle getCellBounds(int row, int column, Rectangle rectangle)
    {
        if (rectangle == null)
        {
            rectangle = new Rectangle();
        }

        int height = getRowHeight();
        // The column index must be valid: x comes from getColumnX and the width from the column's
        // getWidth.
        rectangle.x = getColumnX(column);
        rectangle.y = row * (height + rowGap);
        rectangle.width = getColumn2(column).getWidth();
        rectangle.height = height + rowGap;

        return rectangle;
    }

    protected Rectangle getViewportBounds(Rectangle rectangle)
    {
        if (rectangle == null)
        {
            rectangle = new Rectangle();
        }

        // Assumes the parent is a JViewport. Without a parent the rectangle is empty, which makes
        // flushRepaint's intersection empty and suppresses its repaint.
        JViewport viewport = (JViewport) getParent();

        if (viewport == null)
        {
            rectangle.setBounds(0, 0, 0, 0);
        }
        else
        {
            rectangle.setBounds(viewport.getViewRect());
        }

        return rectangle;
    }


    public Point getCellLocation(int row, int column, Point point)
    {
        // Same offset as getColumnX, but read from the width fields and written into the caller's
        // point, which must be non-null.
        GridColumn[] cols = this.columns;
        int x = 0;

        for (int i = 0; i < column; i++)
        {
            x += cols[i].width;
        }

        point.x = x;
        point.y = row * (getRowHeight() + rowGap);

        return point;
    }

    public GridColumn[] getColumns()
    {
        return columns;
    }

    public void setColumns(GridColumn[] columns)
    {
        this.columns = columns;

        invalidate();
        repaint();

        // The header view is refreshed as well so its column titles follow the new array.
        if (header != null)
        {
            header.invalidate();
            header.repaint();
        }
    }

    public int getColumnCount()
    {
        return columns != null ? columns.length : 0;
    }

    public GridColumn getColumn2(int column)
    {
        return columns[column];
    }

    public int getColumnIndex(String title)
    {
        GridColumn[] cols = this.columns;
        if (cols != null)
        {
            // Titles are compared null-safely from the last column backwards, so with duplicate
            // titles the highest index wins.
            for (int i = cols.length - 1; i >= 0; i--)
            {
                if (TextUtils.equalsNullSafe(title, cols[i].getTitle()))
                    return i;
            }
        }

        return -1;
    }

    public int getColumnX(int column)
    {
        GridColumn[] cols = this.columns;
        int x = 0;

        for (int i = 0; i < column; i++)
        {
            x += cols[i].getWidth();
        }

        return x;
    }

    public ColumnHeaderView getHeader()
    {
        // Created on first request and reused. updateColumnWidths calls this, so the header exists
        // once rows have been added.
        if (header == null)
        {
            header = new ColumnHeaderView(this);
        }

        return header;
    }

    public int getCellPadding()
    {
        return cellPadding;
    }

    public FlaggedValue getRow(int index)
    {
        return rows.get(index);
    }

    public FlaggedValue getDisplayedRow(int index, boolean filtered)
    {
        // With filtered set and a filter active, the index refers to the complete set; otherwise
        // it refers to displayed rows.
        if (filtered && isFiltered())
        {
            return filteredRows.get(index);
        }

        return rows.get(index);
    }


    public int indexOfRow(FlaggedValue row)
    {
        FlaggedValue[] rowArray = rows.getItems();

        // Matches by identity, not equals.
        for (int i = rows.size() - 1; i >= 0; i--)
        {
            if (rowArray[i] == row)
            {
                return i;
            }
        }

        return -1;
    }

    public void setPopupHandler(PopupProvider popup)
    {
        this.popupHandler = popup;

        // Keeps at most one PopupMouseListener. It is removed when the provider is cleared and
        // added once when a provider first appears.
        if (mouseHandler != null && popup == null)
        {
            removeMouseListener(mouseHandler);
            mouseHandler = null;
        }

        if (mouseHandler == null && popup != null)
        {
            mouseHandler = new PopupMouseListener(this);
            addMouseListener(mouseHandler);
        }
    }

    public void setFilterColumns(int[] columns)
    {
        // Rows are rebuilt only when the new or the old column list is non-empty. The scratch
        // buffer is reallocated only when the length changes, so setting {0, 2} after null
        // allocates two slots and refreshes.
        if (columns != null && columns.length != 0 || this.filterColumns != null && this.filterColumns.length != 0)
        {
            if (columns != null && columns.length > 0 && (rowScratch == null || rowScratch.length != columns.length))
            {
                rowScratch = new Object[columns.length];
            }

            this.filterColumns = columns;

            refreshRows();
        }
        else
        {
            this.filterColumns = columns;
        }
    }

    public int[] getFilterColumns()
    {
        return filterColumns;
    }

    public void setRowFilter(EntryFilter filter)
    {
        // The rebuild is skipped only when there was no previous filter and the new one is null or
        // empty. Replacing any existing filter, even with null, rebuilds rows, which restores the
        // complete set once filtering is off.
        if (filter != null && !filter.isEmpty() || this.rowFilter != null)
        {
            this.rowFilter = filter;

            refreshRows();
        }
        else
        {
            this.rowFilter = filter;
        }
    }

    public boolean isFiltered()
    {
        // Needs both a non-empty filter and at least one filter column; either missing means rows
        // hold the complete set.
        return rowFilter != null && !rowFilter.isEmpty() && filterColumns != null && filterColumns.length != 0;
    }

    protected int getMarkedIndex()
    {
        // Flag four marks the anchor used by shift selection. The backward scan returns the
        // highest row holding it, or -1.
        FlaggedValue[] rowArray = rows.getItems();

        for (int i = rows.size() - 1; i >= 0; i--)
        {
            if (rowArray[i].isFlagFour())
            {
                return i;
            }
        }

        return -1;
    }

    protected void setMarkedIndex(int index)
    {
        int current = getMarkedIndex();

        // -1 clears the marker. No repaint is queued for this flag change.
        if (index != current)
        {
            if (current != -1)
            {
                rows.get(current).setFlagFour(false);
            }
            if (index != -1)
            {
                rows.get(index).setFlagFour(true);
            }
        }
    }

    public void setPreferredViewportSize(Dimension dimension)
    {
        preferredViewportSize = dimension;
    }

    public boolean isOpaque()
    {
        return true;
    }

    Font getCellFont(FlaggedValue row, int column)
    {
        if (cellStyler != null)
        {
            // Delegates to the styler with the component font as the fallback it may return.
            return cellStyler.getFont(this, row, column, getFont());
        }
        else
        {
            return getFont();
        }
    }

    Color getCellForeground(FlaggedValue row, int column)
    {
        if (cellStyler != null)
        {
            // Delegates to the styler with the component foreground as the fallback.
            return cellStyler.getForeground(this, row, column, getForeground());
        }
        else
        {
            return getForeground();
        }
    }

    public void setComparator(Comparator comparator)
    {
        // An existing sorter is updated at once. Otherwise the comparator is kept for the sorter
        // that sortByColumn creates.
        this.comparator = comparator;

        if (sorter != null)
        {
            sorter.setComparator(comparator);
        }
    }

    public static boolean isFocusTracking()
    {
        return focusTracker.isEnabled();
    }

    public static void setFocusTracking(boolean enabled)
    {
        focusTracker.setEnabled(enabled);
    }

    public Comparator getColumnComparator(int column)
    {
        return columns[column].getComparator();
    }

    public CellRendererPane getRendererPane()
    {
        return rendererPane;
    }

    public void setCellStyler(StyleResolver resolver)
    {
        // The single styleListener is detached from the previous styler so that styler no longer
        // triggers repaints, then attached to the new one. It is created once and reused.
        if (this.cellStyler != null && this.styleListener != null)
        {
            this.cellStyler.removeChangeListener(this.styleListener);
        }

        this.cellStyler = resolver;

        if (resolver != null)
        {
            if (this.styleListener == null)
            {
                this.styleListener = new ChangeRepaintListener(this);
            }

            resolver.addChangeListener(this.styleListener);

            // With autoStyle on, the row height comes from the styler and is clamped by
            // setRowHeight.
            if (autoStyle)
            {
                setRowHeight(resolver.getStyleFlags(this));
            }
        }

    }

    public StyleResolver getCellStyler()
    {
        return this.cellStyler;
    }

    /** Sets the provider of the tooltip texts of the cells. */
    public void setTextRenderer(StyleResolver renderer)
    {
        // Registration with the shared ToolTipManager makes Swing query getToolTipText(MouseEvent)
        // for this table.
        this.textRenderer = renderer;
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public String getToolTipText(MouseEvent e)
    {
        // Outside any cell, or without a text renderer, the component's ordinary tooltip is used.
        // Otherwise the renderer is asked with the row, the column and 0.
        int row = getRowAt(e.getX(), e.getY());
        int column = getColumnAt(e.getX(), e.getY());
        if (textRenderer == null || row < 0 || column < 0)
            return super.getToolTipText(e);
        Object text = textRenderer.getValue(this, getRow(row), column, 0);
        return text == null ? null : text.toString();
    }

    public void setShowGrid(boolean showGrid)
    {
        this.showGrid = showGrid;
    }

    public CellPainter getDefaultRenderer()
    {
        return defaultRenderer;
    }

    protected void setAnchor(int x, int y)
    {
        // The anchor and drag point start equal, so the rubber band begins as a 1×1 rectangle.
        anchorPoint.setLocation(x, y);
        dragPoint.setLocation(x, y);
    }

    protected Rectangle getSelectionRect(Rectangle rectangle)
    {
        // Normalises the corners so width and height are positive and inclusive. Anchor (10, 40)
        // with drag (4, 20) gives x 4, y 20, width 7, height 21.
        int minX = this.anchorPoint.x;
        int maxX = this.dragPoint.x;

        if (minX > maxX)
        {
            int tmp = minX;
            minX = maxX;
            maxX = tmp;
        }

        int minY = this.anchorPoint.y;
        int maxY = this.dragPoint.y;

        if (minY > maxY)
        {
            int tmp = minY;
            minY = maxY;
            maxY = tmp;
        }

        rectangle.setBounds(minX, minY, maxX - minX + 1, maxY - minY + 1);

        return rectangle;
    }

    public void addRow(FlaggedValue row)
    {
        // Null is ignored. With a filter active the row joins the complete set and enters the
        // displayed rows only if it matches.
        if (row == null)
            return;

        boolean startBatch = !batchUpdate;
        // Emptiness is judged on displayed rows, so under a filter a non-matching first row leaves
        // the table empty and sets no focus.
        boolean wasEmpty = rows.size() == 0;

        try
        {
            if (startBatch)
            {
                batchUpdate = true;
            }

            if (isFiltered())
            {
                filteredRows.add(row);

                if (matchesFilter(row))
                {
                    rows.addOrdered(row, sorted);

                    if (wasEmpty)
                    {
                        setFocusIndex(0);
                    }
                }
            }
            else
            {
                rows.addOrdered(row, sorted);

                if (wasEmpty)
                {
                    setFocusIndex(0);
                }
            }
        }
        finally
        {
            // Only the outermost batch recomputes column widths, revalidates the scroll pane and
            // repaints, so removeRows and similar callers pay this once.
            if (startBatch)
            {
                batchUpdate = false;

                updateColumnWidths();
                updateScrollPane();
                repaint();
            }
        }
    }

    public void addRows(FlaggedValue[] rowsToAdd)
    {
        if (rowsToAdd == null || rowsToAdd.length == 0)
            return;

        int length = rowsToAdd.length;
        boolean changed = false;
        boolean wasEmpty = rows.size() == 0;

        // ensureCapacity leaves the size unchanged, so the test below compares the batch length
        // with the existing count. With 10 rows, adding 3 inserts each in order, while adding 50
        // appends them and sorts once.
        rows.ensureCapacity(rows.size() + length);

        // small batches are inserted in order, larger ones are sorted afterwards
        boolean ordered = sorted && length < rows.size();

        if (isFiltered())
        {
            filteredRows.ensureCapacity(filteredRows.size() + length);

            for (int i = 0; i < length; i++)
            {
                // Null entries are skipped. Under a filter, changed becomes true only when at
                // least one new row matched.
                if (rowsToAdd[i] != null)
                {
                    filteredRows.add(rowsToAdd[i]);

                    if (matchesFilter(rowsToAdd[i]))
                    {
                        rows.addOrdered(rowsToAdd[i], ordered);
                        changed = true;
                    }
                }
            }

            if (sorted && !ordered)
            {
                rows.sort();
            }
        }
        else
        {
            for (int i = 0; i < length; i++)
            {
                if (rowsToAdd[i] != null)
                {
                    rows.addOrdered(rowsToAdd[i], ordered);
                }
            }

            if (sorted && !ordered)
            {
                rows.sort();
            }

            changed = true;
        }

        // No batch is opened here. The focus change for a previously empty table therefore scrolls
        // and flushes immediately.
        if (changed)
        {
            if (wasEmpty)
            {
                setFocusIndex(0);
            }

            updateColumnWidths();
            updateScrollPane();
            repaint();
        }
    }

    public void prependRows(FlaggedValue[] rowsToAdd)
    {
        if (rowsToAdd == null || rowsToAdd.length == 0)
            return;
        // A sorted table dictates positions, so the rows go through addRows instead of being
        // placed at the front.
        if (sorted)
        {
            addRows(rowsToAdd);

            return;
        }
        else
        {
            boolean changed = false;
            boolean wasEmpty = rows.size() == 0;
            int length = rowsToAdd.length;

            EntryList batch = pendingRows;
            batch.clear();
            batch.ensureCapacity(length);

            // Non-null rows are staged in their given order so insertAll keeps that order at the
            // front.
            for (int i = 0; i < length; i++)
            {
                if (rowsToAdd[i] != null)
                {
                    batch.add(rowsToAdd[i]);
                }
            }

            if (batch.size() > 0)
            {
                if (isFiltered())
                {
                    // The complete set receives every staged row. The list is then refilled with
                    // only the matching rows for the displayed list.
                    filteredRows.insertAll(0, batch);
                    batch.clear();

                    for (int i = 0; i < length; i++)
                    {
                        FlaggedValue row = rowsToAdd[i];

                        if (row != null && matchesFilter(row))
                        {
                            batch.add(row);
                        }
                    }

                    if (batch.size() > 0)
                    {
                        rows.insertAll(0, batch);
                        changed = true;
                    }
                }
                else
                {
                    rows.insertAll(0, batch);
                    changed = true;
                }

                batch.clear();
            }

            if (changed)
            {
                if (wasEmpty)
                {
                    setFocusIndex(0);
                }

                updateColumnWidths();
                updateScrollPane();
                repaint();
            }
        }
    }

    public void appendRows(FlaggedValue[] rowsToAdd)
    {
        // Delegates to addRows, so with sorting active the rows land at their sorted positions
        // rather than at the end.
        addRows(rowsToAdd);
    }

    public void removeRow(int index)
    {
        // Works on displayed indices, and out-of-range indices are ignored.
        if (index < 0 || index >= rows.size())
            return;

        boolean startBatch = !batchUpdate;

        try
        {
            if (startBatch)
            {
                batchUpdate = true;
            }

            FlaggedValue row = rows.get(index);

            // Deselecting before removal keeps selectedCount equal to the flagged rows and
            // notifies listeners.
            if (row.isFlagOne())
            {
                updateRowSelection(index, false, true, false);
            }

            rows.removeAt(index);

            if (isFiltered())
            {
                int filteredIndex = filteredRows.indexOf(row);

                if (filteredIndex != -1)
                {
                    filteredRows.removeAt(filteredIndex);
                }
            }

            // Focus stays at the same index, or moves to the new last row. Removing index 9 of 10
            // focuses row 8.
            if (rows.size() > 0)
            {
                setFocusIndex(Math.min(index, rows.size() - 1));
            }
        }
        finally
        {
            if (startBatch)
            {
                batchUpdate = false;

                updateColumnWidths();
                updateScrollPane();
                repaint();
            }
        }

    }

    public void removeRows(int[] indices)
    {
        if (indices == null || indices.length == 0)
            return;

        try
        {
            batchUpdate = true;

            // The caller's array is sorted in place. Removal then runs from the highest index
            // down, so earlier removals do not shift indices still waiting. For [2, 5], row 5 goes
            // first, then row 2.
            Arrays.sort(indices);

            for (int i = indices.length - 1; i >= 0; i--)
            {
                removeRow(indices[i]);
            }
        }
        finally
        {
            batchUpdate = false;

            updateColumnWidths();
            updateScrollPane();
            repaint();
        }
    }

    public void removeRow(FlaggedValue row)
    {
        if (row == null)
            return;

        boolean startBatch = !batchUpdate;

        try
        {
            if (startBatch)
            {
                batchUpdate = true;
            }

            // A row missing from the displayed list, such as one hidden by the filter, is still
            // removed from the complete set below.
            int index = rows.indexOf(row);
            if (index >= 0)
            {
                if (row.isFlagOne())
                {
                    updateRowSelection(index, false, true, false);
                }

                rows.removeAt(index);
            }


            if (isFiltered())
            {
                int filteredIndex = filteredRows.indexOf(row);

                if (filteredIndex != -1)
                {
                    filteredRows.removeAt(filteredIndex);
                }
            }

            // Focus moves only when the row was displayed.
            if (index >= 0 && rows.size() > 0)
            {
                setFocusIndex(Math.min(index, rows.size() - 1));
            }
        }
        finally
        {
            if (startBatch)
            {
                batchUpdate = false;

                updateColumnWidths();
                updateScrollPane();
                repaint();
            }
        }
    }


    public void removeRows(FlaggedValue[] rowsToRemove)
    {
        if (rowsToRemove == null || rowsToRemove.length == 0)
            return;

        try
        {
            batchUpdate = true;

            // Each removeRow call joins this batch, so widths, layout and repaint are handled once
            // in the finally block.
            for (int i = rowsToRemove.length - 1; i >= 0; i--)
            {
                if (rowsToRemove[i] != null)
                {
                    removeRow(rowsToRemove[i]);
                }
            }
        }
        finally
        {
            batchUpdate = false;

            updateColumnWidths();
            updateScrollPane();
            repaint();
        }
    }

    public void clearRows()
    {
        // Nothing happens only when both the displayed list and the complete set are already
        // empty.
        if (rows.size() == 0 && filteredRows.size() == 0)
            return;

        try
        {
            batchUpdate = true;

            // Selection is cleared first so listeners hear of it and selectedCount returns to 0
            // before the rows are dropped.
            clearSelection();
            rows.clear();
            filteredRows.clear();
        }
        finally
        {
            batchUpdate = false;

            updateColumnWidths();
            updateScrollPane();
            repaint();
        }
    }

    public void moveRow(int from, int to)
    {
        int count = rows.size();
        // Equal, negative or out-of-range positions are ignored.
        if (from == to || from < 0 || from >= count || to < 0 || to >= count)
            return;

        // The row at the destination is captured before the list shifts, so the complete set can
        // locate the same neighbour. Moving index 1 to 4 in A B C D E gives A C D E B.
        FlaggedValue target = rows.get(to);
        FlaggedValue moving = rows.get(from);

        rows.removeAt(from);
        rows.insert(to, moving);

        if (moving.isFlagFour())
        {
            setMarkedIndex(to);
        }

        if (isFiltered())
        {
            int fromFiltered = filteredRows.indexOf(moving);
            int toFiltered = filteredRows.indexOf(target);

            filteredRows.removeAt(fromFiltered);
            // In the complete set the moved row takes the index its former neighbour held there.
            filteredRows.insert(toFiltered, moving);
        }

        repaint();
    }

    public FlaggedValue findRow(Object value)
    {
        // Searches the complete set while filtering, so rows hidden by the filter are still found.
        // Extras are compared by identity, and null is returned when nothing matches.
        if (isFiltered())
        {
            FlaggedValue[] rowArray = filteredRows.getItems();
            for (int i = filteredRows.size() - 1; i >= 0; i--)
            {
                if (rowArray[i].getExtra() == value)
                {
                    return rowArray[i];
                }
            }
        }
        else
        {
            FlaggedValue[] rowArray = rows.getItems();
            for (int i = rows.size() - 1; i >= 0; i--)
            {
                if (rowArray[i].getExtra() == value)
                {
                    return rowArray[i];
                }
            }
        }

        return null;
    }

    public int indexOfDisplayedRow(FlaggedValue row, boolean filtered)
    {
        if (filtered && isFiltered())
        {
            return filteredRows.indexOf(row);
        }
        else
        {
            return rows.indexOf(row);
        }
    }

    public int getPageSize()
    {
        Container parent = getParent();

        if (parent != null)
        {
            // Counts whole rows fitting in the parent's height: 400 / 18 = 22. Without a parent
            // the result is 0, which turns page keys into no-ops because the move methods return
            // on a zero step.
            return parent.getHeight() / (getRowHeight() + rowGap);
        }

        return 0;
    }

    protected void updateScrollPane()
    {
        Container parent;

        // Walks up to the nearest JScrollPane ancestor, not just the direct parent, so its
        // scrollbars follow the new preferred size.
        for (parent = getParent(); parent != null && !(parent instanceof JScrollPane); parent = parent.getParent())
        {
            ;
        }

        if (parent != null)
        {
            ((JScrollPane) parent).revalidate();
        }

        revalidate();
    }

    protected void updateColumnWidths()
    {
        // Skipped until a font is available, because measuring cells needs font metrics.
        if (getFont() == null)
            return;

        GridColumn[] cols = this.columns;
        ColumnHeaderView headerView = getHeader();

        for (int i = cols.length - 1; i >= 0; i--)
        {
            // Only columns whose isFixedWidth returns true are resized to measured content. The
            // width goes into the header's column model, which getHeader creates on demand.
            if (cols[i].isFixedWidth())
            {
                int width = getColumnWidth(i);
                headerView.getColumnModel().getColumn(i).setWidth(width);
            }
        }
    }

    public void addNotify()
    {
        // Widths are measured once the component has a peer. The table then joins the shared
        // tracker if registered.
        super.addNotify();
        updateColumnWidths();

        if (registered)
        {
            focusTracker.attach(this);
        }
    }

    public void removeNotify()
    {
        if (registered)
        {
            focusTracker.detach(this);
        }

        super.removeNotify();
    }


    protected void refreshRows()
    {
        // Filter off: a kept complete set is copied back, re-sorted if needed and cleared. Focus
        // goes to the last selected row, which can survive because flags live on the row objects,
        // or to row 0.
        if (!isFiltered())
        {
            // filter removed: restore the complete row set
            if (filteredRows.size() > 0)
            {
                this.rows.clear();
                this.rows.addAll(filteredRows);

                if (sorted)
                {
                    this.rows.sort();
                }

                updateScrollPane();

                int selected = getLastSelectedIndex();
                if (selected >= 0)
                {
                    setFocusIndex(selected);
                    scrollRectToVisible(getRowBounds(selected, scratchRect));
                }
                else
                {
                    setFocusIndex(0);
                    scrollRectToVisible(getRowBounds(0, scratchRect));
                }

                filteredRows.clear();
                repaint();
            }
        }
        else
        {
            // The complete set is seeded from rows only on the first filter. A later filter change
            // keeps the complete set rather than copying the narrower displayed list.
            if (this.rows.size() > 0 && filteredRows.size() == 0)
            {
                filteredRows.addAll(this.rows);
            }

            try
            {
                batchUpdate = true;
                clearSelection();
                setMarkedIndex(-1);

                EntryList fresh = this.rows;
                FlaggedValue[] filteredArray = filteredRows.getItems();
                int[] columnsToMatch = this.filterColumns;
                int total = filteredRows.size();

                // Rows are rebuilt from the complete set in its stored order after selection and
                // the marker are cleared. Sorting follows when a sort is active.
                fresh.clear();

                for (int i = 0; i < total; i++)
                {
                    FlaggedValue row = filteredArray[i];

                    if (matchesFilter(row))
                    {
                        fresh.addOrdered(row, false);
                    }
                    else
                    {
                        // Hidden rows lose the focus flag so getFocusedIndex cannot find a row
                        // outside the displayed list.
                        row.setFlagTwo(false);
                    }
                }

                if (sorted && fresh.size() > 0)
                {
                    fresh.sort();
                }

                // When nothing matched, setFocusIndex ignores index 0, and the scroll below is
                // skipped.
                setFocusIndex(0);
                updateScrollPane();

                if (fresh.size() > 0)
                {
                    scrollRectToVisible(getRowBounds(0, scratchRect));
                }
            }
            finally
            {
                batchUpdate = false;
                repaint();
            }
        }
    }

    protected boolean matchesFilter(FlaggedValue row)
    {
        // The values at the filter columns are copied into the shared buffer in filterColumns
        // order. For {0, 3} the buffer becomes [values[0], values[3]]. The filter then decides
        // whether any match. The shared buffer makes this non-reentrant.
        Object[] values = row.getValues();
        Object[] filterValues = rowScratch;

        for (int i = filterColumns.length - 1; i >= 0; i--)
        {
            filterValues[i] = values[filterColumns[i]];
        }

        return rowFilter.matchesAny(filterValues);
    }

    public void addSelectionListener(ListSelectionListener listener)
    {
        // The listener list is guarded by this object's monitor.
        synchronized (this)
        {
            selectionListeners.add(listener);
        }
    }

    protected void fireSelectionChanged(int first, int last, boolean isAdjusting)
    {
        Object[] listeners = null;

        // A snapshot is taken under the lock, so listeners added during dispatch do not receive
        // the current event.
        synchronized (this)
        {
            if (selectionListeners.size() > 0)
            {
                listeners = selectionListeners.toArray();
            }
        }

        if (listeners != null)
        {
            ListSelectionEvent event = new ListSelectionEvent(this, first, last, isAdjusting);
            // Listeners are called in reverse registration order with the same event object.
            for (int idx = listeners.length - 1; idx >= 0; idx--)
            {
                ((ListSelectionListener) listeners[idx]).valueChanged(event);
            }
        }
    }

    protected void paintComponent(Graphics graphics)
    {
        // Assumes the parent is a JViewport; with no parent nothing is painted.
        JViewport parent = (JViewport) getParent();

        if (parent == null)
        {
            return;
        }

        parent.getExtentSize();
        getX();
        getY();

        if (rows.size() == 0 || columns == null)
        {
            Rectangle clipBounds = graphics.getClipBounds(scratchRect);
            graphics.setColor(getBackground());
            graphics.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            return;
        }

        Rectangle rectangle2 = graphics.getClipBounds(scratchRect);
        FlaggedValue[] rowArray = rows.getItems();
        int count = rows.size();
        int rowH = getRowHeight();
        int stride = rowH + rowGap;
        // Only rows meeting the clip are painted. A clip at y 100 with height 60 and stride 18
        // gives first row 5 and last row 5 + 4 = 9, capped at the last row.
        int firstRow = Math.max(rectangle2.y / stride, 0);
        int lastRow = Math.min(firstRow + (rectangle2.height + stride - 1) / stride, count - 1);
        Color foreground = getForeground();
        Color background = getBackground();
        int width = getWidth();
        int y1 = firstRow * stride;
        int padding = cellPadding;
        int clipX = rectangle2.x;
        int clipRight = rectangle2.x + rectangle2.width;
        GridColumn[] cols = this.columns;
        graphics.setColor(background);
        graphics.fillRect(rectangle2.x, rectangle2.y, rectangle2.width, rectangle2.height);
        boolean hasFocus = hasFocus();
        boolean mac = SystemUtils.isMacOs();
        Font font = getFont();
        FontMetrics fontMetrics = getFontMetrics(font);

        for (int rowIdx = firstRow; rowIdx <= lastRow; rowIdx++)
        {
            FlaggedValue row = rowArray[rowIdx];
            Object cell = null;
            Color color;

            if (row.isFlagOne())
            {
                // Without focus a selected row uses the inactive colour, except on macOS where
                // focus does not change selection colours.
                color = !hasFocus && !mac ? inactiveSelectionBackground : selectedBackground;
            }
            else
            {
                color = background;
                if (cellStyler != null)
                {
                    color = cellStyler.getBackground(this, row, rowIdx, color);
                }
            }

            // The clip was already filled with the background, so a row is filled again only when
            // its colour differs.
            if (!background.equals(color))
            {
                graphics.setColor(color);
                graphics.fillRect(clipX, y1, rectangle2.width, stride);
            }

            Color fg;

            if (row.isFlagOne() && (hasFocus || mac))
            {
                fg = selectedForeground;
            }
            else
            {
                if (cellStyler != null)
                {
                    fg = cellStyler.getForeground(this, row, rowIdx, foreground);
                }
                else
                {
                    fg = foreground;
                }
            }

            graphics.setColor(fg);
            Object[] cells = row.getValues();

            if (cells != null)
            {
                Font cellFont;

                if (cellStyler != null)
                {
                    cellFont = cellStyler.getFont(this, row, rowIdx, font);
                }
                else
                {
                    cellFont = font;
                }

                FontMetrics cellMetrics;

                if (cellFont != font)
                {
                    cellMetrics = getFontMetrics(cellFont);
                }
                else
                {
                    cellMetrics = fontMetrics;
                }

                assert (cellFont != null && cellMetrics != null);

                graphics.setFont(cellFont);

                // Only columns that exist in both the column array and the row's values are
                // painted.
                int colCount = Math.min(cols.length, cells.length);
                int x = 0;

                for (int colIdx = 0; colIdx < colCount; colIdx++)
                {
                    GridColumn column = cols[colIdx];

                    // Columns ending left of the clip are skipped without painting. The loop stops
                    // at the first column starting at or beyond the clip's right edge.
                    if (x + column.width < clipX)
                    {
                        x += column.width;
                    }
                    else
                    {
                        if (x >= clipRight)
                            break;

                        Object value = cells[colIdx];
                        CellPainter painter = column.getRenderer();

                        // A null value is painted only by the column's own painter; the default
                        // renderer skips null cells.
                        if (value == null)
                        {
                            if (painter != null)
                            {
                                // Each painter receives the cell inset by cellPadding on the left
                                // and right, and the row height without the gap.
                                painter.paintCell(this, row, rowIdx, column, colIdx, null, graphics, x + padding, y1, column.width - padding - padding, rowH);
                            }
                        }
                        else
                        {
                            if (painter == null)
                            {
                                painter = defaultRenderer;
                                value = value.toString();
                            }

                            painter.paintCell(this, row, rowIdx, column, colIdx, value, graphics, x + padding, y1, column.width - padding - padding, rowH);
                        }

                        x += column.width;
                    }
                }
            }

            if (showGrid && rowGap > 0)
            {
                // The grid line sits on the last pixel of the stride, inside the row gap.
                int lineY = y1 + stride - 1;
                graphics.setColor(gridColor);
                graphics.drawLine(clipX, lineY, clipRight, lineY);
            }

            if (hasFocus && row.isFlagTwo() && !mac)
            {
                // The focused row gets an XOR highlight when the table has focus, except on macOS.
                // Its colour depends on whether the row is selected.
                PatternPainter.drawXorHighlight(this, graphics, 0, y1, width, stride, row.isFlagOne() ? focusBorderColor : defaultForeground);
            }

            y1 += stride;
        }

        if (dragSelecting)
        {
            Rectangle rectangle = getSelectionRect(scratchRect);
            Graphics2D g2 = (Graphics2D) graphics;
            Composite composite = g2.getComposite();
            g2.setColor(selectedBackground);

            try
            {
                g2.setComposite(selectionComposite);
                g2.fill(rectangle);
            }
            finally
            {
                g2.setComposite(composite);
            }

            g2.setColor(background);
            // The outline shrinks by one pixel because draw covers width + 1 pixels, which keeps
            // the border inside the filled area.
            rectangle.width--;
            rectangle.height--;
            g2.draw(rectangle);
        }
    }


    public int getRowAt(int x, int y)
    {
        // Positions past the last row map to -1. The x coordinate plays no part.
        int row = rowIndexForY(x, y);

        if (row >= 0 && row < rows.size())
            return row;
        else
            return -1;
    }

    public int rowIndexForY(int x, int y)
    {
        // Plain division by the stride with no range check: y = 40 with stride 18 gives 2.
        return y / (getRowHeight() + rowGap);
    }

    public int getColumnAt(int x, int y)
    {
        if (this.columns == null)
            return -1;

        GridColumn[] cols = this.columns;
        int right = 0;

        // Accumulates right edges until x falls left of one. Widths 50 and 80 with x = 120 give
        // column 1, and x past the last column gives -1.
        for (int idx = 0; idx < cols.length; idx++)
        {
            right += cols[idx].width;
            if (x < right)
                return idx;
        }

        return -1;
    }

    protected void requestFocusIfNeeded()
    {
        // Focus is requested only when the table lacks it, has rows and is focusable.
        if (!hasFocus() && rows.size() > 0 && isFocusable())
        {
            requestFocus();
        }
    }

    protected void processMouseEvent(MouseEvent event)
    {
        switch (event.getID())
        {
            case MouseEvent.MOUSE_PRESSED:
                handleMousePress(event);
                break;

            case MouseEvent.MOUSE_RELEASED:
                handleMouseRelease(event);
                break;

            default:
                break;
        }

        // Pressed and released are handled before calling super, so registered mouse listeners,
        // including the popup listener, still see every event.
        super.processMouseEvent(event);
    }

    protected void processMouseMotionEvent(MouseEvent event)
    {
        if (event.getID() == MouseEvent.MOUSE_DRAGGED)
        {
            // Only drags with the left button held can extend the selection.
            if ((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0)
            {
                handleDrag(event);
            }
        }

        super.processMouseMotionEvent(event);
    }


    protected void handleMousePress(MouseEvent event)
    {
        // Any button takes focus, but only the left button sets the drag anchor and changes the
        // selection.
        requestFocusIfNeeded();

        if (event.getButton() == MouseEvent.BUTTON1)
        {
            handleClick(event);
        }
    }

    protected void handleClick(MouseEvent event)
    {
        setAnchor(event.getX(), event.getY());
        handleSelect(event);
    }

    protected void handleMouseRelease(MouseEvent event)
    {
        // Ending a drag repaints the last rubber-band area to erase it.
        if (dragSelecting)
        {
            dragSelecting = false;
            Rectangle rectangle = getSelectionRect(scratchRect);

            if (!rectangle.isEmpty())
            {
                repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            }
        }
    }


    protected void handleDrag(MouseEvent event)
    {
        // Drag selection needs isSingleSelectMode, meaning selectable and mode 1. isInDragZone
        // returns false in this class, so the second test never stops a drag unless overridden.
        if (!isSingleSelectMode())
            return;
        if (!dragSelecting && isInDragZone(event.getX(), event.getY()))
            return;

        dragSelecting = true;

        int anchorRow = rowIndexForY(anchorPoint.x, anchorPoint.y);
        Rectangle rectangle = getSelectionRect(scratchRect);
        int oldRow = rowIndexForY(dragPoint.x, dragPoint.y);
        dragPoint.setLocation(event.getX(), event.getY());
        Rectangle rectangle1 = getSelectionRect(scratchRect2);
        int newRow = rowIndexForY(dragPoint.x, dragPoint.y);
        // Repaints the union of the old and new rubber bands so the previous outline is erased.
        Rectangle rectangle2 = rectangle.union(rectangle1);

        if (!rectangle2.isEmpty())
        {
            repaint(rectangle2.x, rectangle2.y, rectangle2.width, rectangle2.height);
        }

        int rowCount = getRowCount();

        if (rowCount == 0 || oldRow == newRow)
            return;

        // rows between the previous and the current drag position need updating
        int from;
        int to;

        // Only rows whose state changes between the old and new drag rows are updated. With anchor
        // 5, moving from 7 to 9 updates 8 to 9. Moving back from 9 to 7 updates 8 to 9, which fall
        // outside [5, 7] and are deselected. Crossing from 3 to 7 updates 3 to 7, deselecting 3
        // and 4 and selecting 5 to 7.
        if (oldRow < newRow)
        {
            if (newRow <= anchorRow)
            {
                from = oldRow;
                to = newRow - 1;
            }
            else if (oldRow >= anchorRow)
            {
                from = oldRow + 1;
                to = newRow;
            }
            else
            {
                from = oldRow;
                to = newRow;
            }
        }
        else if (oldRow <= anchorRow)
        {
            from = newRow;
            to = oldRow - 1;
        }
        else if (newRow >= anchorRow)
        {
            from = newRow + 1;
            to = oldRow;
        }
        else
        {
            from = newRow;
            to = oldRow;
        }

        assert from <= to : from + " " + to;

        try
        {
            batchUpdate = true;

            // With the shortcut held, rows crossed by the drag are toggled instead of being set
            // from the anchor range.
            boolean ctrl = (event.getModifiers() & shortcutMask) != 0;

            for (int idx = from; idx <= to; idx++)
            {
                if (idx >= 0 && idx < rowCount)
                {
                    if (ctrl)
                    {
                        updateRowSelection(idx, !getRow(idx).isFlagOne(), true, false);
                    }
                    else
                    {
                        int lo = anchorRow;
                        int hi = newRow;

                        if (lo > hi)
                        {
                            int tmp = lo;
                            lo = hi;
                            hi = tmp;
                        }

                        updateRowSelection(idx, idx >= lo && idx <= hi, true, false);
                    }
                }
            }
        }
        finally
        {
            batchUpdate = false;
            flushRepaint();
        }

        // The union rectangle is reused as a 1×1 box at the pointer to autoscroll while dragging.
        rectangle2.setLocation(dragPoint);
        rectangle2.setSize(1, 1);
        scrollRectToVisible(rectangle2);
    }

    protected boolean isInDragZone(int x, int y)
    {
        return false;
    }

    protected void handleSelect(MouseEvent event)
    {
        // Clicking below the last row without shift or control clears the selection. Focus moves
        // even when the table is not selectable.
        int idx = getRowAt(event.getX(), event.getY());

        if (idx != -1)
        {
            try
            {
                batchUpdate = true;

                if (selectable)
                {
                    FlaggedValue row = rows.get(idx);

                    if ((event.getModifiers() & shortcutMask) != 0)
                    {
                        // In mode 0 a shortcut-click can only select while nothing else is
                        // selected, or toggle the one selected row off.
                        if (selectionMode == 1 || (selectionMode == 0 && selectedCount == 0))
                        {
                            updateRowSelection(idx, !row.isFlagOne(), true, false);
                        }
                    }
                    else if (event.isShiftDown())
                    {
                        if (selectionMode == 1)
                        {
                            // The shift range starts at the marker. Without one it starts at the
                            // focused row or row 0, which then becomes the marker, so repeated
                            // shift-clicks keep the same anchor.
                            int marked = getMarkedIndex();

                            if (marked < 0)
                            {
                                marked = getFocusedIndex();

                                if (marked < 0)
                                {
                                    marked = 0;
                                }

                                setMarkedIndex(marked);
                            }

                            selectRange(marked, idx);
                        }
                    }
                    else
                    {
                        // A plain click leaves only the clicked row selected and makes it the
                        // anchor for later shift ranges.
                        deselectAll(true);
                        updateRowSelection(idx, true, true, false);
                        setMarkedIndex(idx);
                    }
                }

                setFocusIndex(idx);
            }
            finally
            {
                batchUpdate = false;
                flushRepaint();
            }

            scrollRectToVisible(getRowBounds(idx, scratchRect));
        }
        else if (!event.isShiftDown() && !event.isControlDown())
        {
            clearSelection();
        }

    }

    protected void showPopup(MouseEvent event)
    {
        // Acts only when the provider's handleMouse accepts the event.
        if (selectable && popupHandler != null && popupHandler.handleMouse(event))
        {
            int idx = getRowAt(event.getX(), event.getY());

            if (idx >= 0)
            {
                setFocusIndex(idx);

                // Clicking an unselected row replaces the selection with that row. Clicking a
                // selected row keeps a multi-row selection so the menu applies to all of it.
                if (!rows.get(idx).isFlagOne())
                {
                    try
                    {
                        batchUpdate = true;
                        deselectAll(true);
                        updateRowSelection(idx, true, true, false);
                        setMarkedIndex(idx);
                    }
                    finally
                    {
                        batchUpdate = false;
                        flushRepaint();
                    }
                }

                JPopupMenu menu = popupHandler.getPopupMenu();

                // The menu is shown only when the provider returns one that has items.
                if (menu != null && menu.getComponentCount() > 0)
                {
                    menu.show(this, event.getX(), event.getY());
                }
            }
        }
    }

    protected void processKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();

        // Any key other than a bare modifier hides the tracker's popup.
        if (keyCode != KeyEvent.VK_SHIFT && keyCode != KeyEvent.VK_CONTROL && keyCode != KeyEvent.VK_ALT && keyCode != KeyEvent.VK_META)
        {
            focusTracker.hidePopup(this);
        }

        if (!event.isActionKey())
        {
            // Among non-action keys, only a shortcut+A release acts here, by selecting all rows.
            if (event.getID() == KeyEvent.KEY_RELEASED)
            {
                switch (keyCode)
                {
                    case KeyEvent.VK_A:
                        if ((event.getModifiers() & shortcutMask) != 0)
                        {
                            selectAll();
                        }
                        break;
                }
            }
        }
        else if (getFocusedIndex() < 0)
        {
            // Action keys with no focused row pass straight to the superclass without navigation.
            super.processKeyEvent(event);

            return;
        }
        else if (event.getID() == KeyEvent.KEY_PRESSED)
        {
            switch (keyCode)
            {
                case KeyEvent.VK_PAGE_UP:
                    moveUp(event, getPageSize());
                    event.consume();
                    break;

                case KeyEvent.VK_PAGE_DOWN:
                    moveDown(event, getPageSize());
                    event.consume();
                    break;

                case KeyEvent.VK_HOME:
                    // Home steps by the focused index to reach row 0. End steps to the last row:
                    // with 50 rows and focus on 10, the step is 39.
                    moveUp(event, getFocusedIndex());
                    event.consume();
                    break;

                case KeyEvent.VK_END:
                    moveDown(event, rows.size() - 1 - getFocusedIndex());
                    event.consume();
                    break;

                case KeyEvent.VK_DOWN:
                    moveDown(event, 1);
                    event.consume();
                    break;

                case KeyEvent.VK_UP:
                    moveUp(event, 1);
                    event.consume();
                    break;
            }
        }

        super.processKeyEvent(event);
    }

    protected void moveDown(KeyEvent event, int step)
    {
        // Callers pass a step of zero when nothing should move, for example a page size of 0.
        if (step == 0)
            return;

        int current = getFocusedIndex();

        if (current >= rows.size() - 1)
            return;

        // The step is clamped so the target stops at the last row. With 30 rows, focus 25 and page
        // 22, the step becomes 4 and the target 29.
        if (current + step >= rows.size() - 1)
        {
            step = rows.size() - current - 1;
        }

        int target = current + step;

        try
        {
            batchUpdate = true;

            if (selectable)
            {
                // Shift extends from the anchor only in mode 1. In mode 0, shift moves focus
                // without changing the selection.
                if (event.isShiftDown())
                {
                    if (selectionMode == 1)
                    {
                        int marked = getMarkedIndex();

                        if (marked < 0)
                        {
                            marked = getFocusedIndex();

                            if (marked < 0)
                            {
                                marked = 0;
                            }

                            setMarkedIndex(marked);
                        }

                        selectRange(marked, target);
                    }

                }
                else
                {
                    // Without shift, the selection moves to the target row alone, which also
                    // becomes the anchor.
                    deselectAll(true);
                    updateRowSelection(target, true, true, false);
                    setMarkedIndex(target);
                }
            }

            setFocusIndex(target);
        }
        finally
        {
            batchUpdate = false;
            flushRepaint();
        }

        scrollRectToVisible(getRowBounds(target, scratchRect));
    }

    protected void moveUp(KeyEvent event, int step)
    {
        if (step == 0)
            return;

        int current = getFocusedIndex();

        if (current == 0)
            return;

        // Clamps at the first row: focus 5 with a page of 22 gives target 0.
        if (current - step < 0)
        {
            step = current;
        }

        int target = current - step;

        try
        {
            batchUpdate = true;

            if (selectable)
            {
                if (event.isShiftDown())
                {
                    if (selectionMode == 1)
                    {
                        int marked = getMarkedIndex();

                        if (marked < 0)
                        {
                            marked = getFocusedIndex();

                            if (marked < 0)
                            {
                                marked = 0;
                            }
                        }

                        // Here the anchor is set on every shift move. When one already exists this
                        // changes nothing, because setMarkedIndex ignores an unchanged index.
                        setMarkedIndex(marked);
                        selectRange(marked, target);
                    }

                }
                else
                {
                    deselectAll(true);
                    updateRowSelection(target, true, true, false);
                    setMarkedIndex(target);
                }
            }

            setFocusIndex(target);
        }
        finally
        {
            batchUpdate = false;
            flushRepaint();
        }

        scrollRectToVisible(getRowBounds(target, scratchRect));
    }

    protected void processFocusEvent(FocusEvent event)
    {
        // Selection colours and the focus highlight depend on hasFocus, so the whole table is
        // redrawn on focus changes.
        repaint();
        super.processFocusEvent(event);
    }

    public void repaint()
    {
        // Full repaints are dropped during a batch, and callers repaint after closing it. Region
        // repaints are not overridden, which is why row repaints go through markDirty instead.
        if (!batchUpdate)
        {
            super.repaint();
        }
    }

    public void repaintRow(FlaggedValue row)
    {
        repaintRow(indexOfRow(row));
    }

    public void repaintRow(int index)
    {
        if (index < 0 || index >= rows.size())
            return;

        // During a batch the row is queued; otherwise it is repainted only when visible.
        if (batchUpdate)
        {
            markDirty(index);
        }
        else if (isRowVisible(index))
        {
            Rectangle rectangle = getRowBounds(index, scratchRect);
            repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
    }

    public void repaintCell(int row, int column)
    {
        if (row < 0 || row >= getRowCount())
            return;
        if (column < 0 || column >= getColumnCount())
            return;

        // Not batched: a visible cell is repainted immediately, even during a batch.
        if (isRowVisible(row))
        {
            Rectangle rectangle = getCellBounds(row, column);
            repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
    }

    protected boolean isRowVisible(int index)
    {
        JViewport parent = (JViewport) getParent();

        if (parent == null)
        {
            return false;
        }
        else
        {
            int rowH = getRowHeight() + rowGap;
            // Derives the visible range from the table's negative y offset in the viewport. With y
            // = -360, stride 18 and extent 200, the range is 20 to 20 + 12 = 32, one row beyond
            // the last partial row.
            int firstVisible = Math.max(-getY() / rowH, 0);
            int lastVisible = firstVisible + (parent.getExtentSize().height + rowH - 1) / rowH;

            return index >= firstVisible && index <= lastVisible;
        }
    }

    // remembers a visible row so it is repainted once the batch update ends
    protected void markDirty(int index)
    {
        // Rows out of view are dropped because they will paint when scrolled in. Duplicates are
        // skipped by a linear scan, and the array doubles from 16 to 32 when full.
        if (!isRowVisible(index))
            return;

        if (dirtyCount > 0)
        {
            int[] dirty = dirtyRows;

            for (int i = dirtyCount - 1; i >= 0; i--)
            {
                if (dirty[i] == index)
                    return;
            }
        }

        if (dirtyCount >= dirtyRows.length)
        {
            int[] grown = new int[dirtyRows.length << 1];
            System.arraycopy(dirtyRows, 0, grown, 0, dirtyCount);
            dirtyRows = grown;
        }

        dirtyRows[dirtyCount++] = index;
    }

    protected void clearDirty()
    {
        dirtyCount = 0;
    }

    protected void flushRepaint()
    {
        // Does nothing inside a batch, so nested callers defer to whoever closes the outermost
        // batch.
        if (batchUpdate || dirtyCount == 0)
            return;

        int[] dirty = dirtyRows;
        Rectangle rectangle = dirtyRect;
        getRowBounds(dirty[0], rectangle);

        // Unions all queued row bounds, including the rows between them. Dirty rows 2 and 7 with
        // stride 18 give y 36 to 144, so one repaint covers six rows. The union is then clipped to
        // the viewport.
        for (int i = dirtyCount - 1; i > 0; i--)
        {
            getRowBounds(dirty[i], scratchRect);
            SwingUtilities.computeUnion(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height, rectangle);
        }

        getViewportBounds(scratchRect);
        SwingUtilities.computeIntersection(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height, rectangle);

        if (rectangle.width > 0 && rectangle.height > 0)
        {
            repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }

        clearDirty();
    }

    /** Sorts by a column whose header was clicked, if the column is sortable. */
    public void headerClicked(GridColumn column, boolean ascending)
    {
        if (column.isSortable())
            sortByColumn(column, ascending);
    }

    public void sortByColumn(GridColumn column, boolean ascending)
    {
        GridColumn[] cols = this.columns;

        // Finds the column's index by identity; a column not in this table is ignored.
        for (int i = cols.length - 1; i >= 0; i--)
        {
            if (cols[i] == column)
            {
                sortByColumn(i, ascending);
                break;
            }
        }

    }

    public void sortByColumn(int column, boolean ascending)
    {
        if (this.columns == null)
            return;

        GridColumn target = this.columns[column];
        // Group level 1 means ascending and 2 descending. Asking for the order the column already
        // has returns early without re-sorting.
        int targetOrder = ascending ? 1 : 2;

        if (target.getGroupLevel() == targetOrder)
            return;

        focusTracker.hidePopup(this);

        GridColumn[] cols = this.columns;

        // Clears the first non-zero level found from the end, which removes the previous sort
        // column's marking.
        for (int i = cols.length - 1; i >= 0; i--)
        {
            if (cols[i].getGroupLevel() != 0)
            {
                cols[i].setGroupLevel(0);

                break;
            }
        }

        target.setGroupLevel(targetOrder);

        ArrayList list = new ArrayList(cols.length);
        // The clicked column goes first with order 0. Every other column whose getOrder is not
        // Integer.MIN_VALUE follows with its order value. The list is sorted only when it has more
        // than one entry, and the resulting column indices feed the sorter.
        list.add(new SortKey(this, column, 0));

        for (int i = cols.length - 1; i >= 0; i--)
        {
            int orderValue = cols[i].getOrder();
            if (i == column || orderValue == Integer.MIN_VALUE)
                continue;

            list.add(new SortKey(this, i, orderValue));
        }

        int[] indices;

        if (list.size() == 1)
        {
            indices = new int[]{column};
        }
        else
        {
            Collections.sort(list);
            indices = new int[list.size()];
            for (int i = list.size() - 1; i >= 0; i--)
            {
                indices[i] = ((SortKey) list.get(i)).getColumn();
            }
        }

        // The first sort creates the sorter and installs it as the row list's comparator, which
        // also orders later addOrdered and sort calls.
        if (sorter == null)
        {
            if (comparator == null)
                throw new IllegalStateException();

            sorter = new EntrySorter(this, comparator);
            this.rows.setComparator(sorter);
        }

        sorter.setColumns(indices);
        sorter.setAscending(ascending);

        // Only displayed rows are sorted here. A kept complete set is sorted when refreshRows
        // restores it.
        this.rows.sort();
        sorted = true;
        repaint();
    }


    protected void copySelectionToClipboard()
    {
        // Nothing is copied without a selection or columns.
        int[] selected = getSelectedIndices();

        if (selected.length == 0 || this.columns == null)
        {
            return;
        }

        StringBuffer buffer = new StringBuffer(256);
        GridColumn[] cols = this.columns;
        int last = cols.length - 1;

        // The header line joins the column values with tabs. Only String and Titled values produce
        // text, and other or null values leave an empty field so the tabs still line up.
        for (int i = 0; i <= last; i++)
        {
            Object value = cols[i].getValue();

            if (value != null)
            {
                if (value instanceof String)
                {
                    buffer.append((String) value);
                }
                else if (value instanceof Titled)
                {
                    buffer.append(((Titled) value).getTitle());
                }
            }

            if (i < last)
            {
                buffer.append('\t');
            }
        }

        buffer.append('\n');

        // One line per selected row in ascending index order, split by tabs across the row's own
        // values rather than the column count. Rows with a null values array are skipped.
        for (int rowIdx : selected)
        {
            Object[] rowValues = getRow(rowIdx).getValues();

            if (rowValues != null)
            {
                int lastIdx = rowValues.length - 1;

                for (int i = 0; i <= lastIdx; i++)
                {
                    Object value = rowValues[i];

                    if (value != null)
                    {
                        if (value instanceof String)
                        {
                            buffer.append((String) value);
                        }
                        else if (value instanceof Titled)
                        {
                            buffer.append(((Titled) value).getTitle());
                        }
                    }

                    if (i < lastIdx)
                    {
                        buffer.append('\t');
                    }
                }

                buffer.append('\n');
            }
        }

        StringSelection selection = new StringSelection(buffer.toString());
        getToolkit().getSystemClipboard().setContents(selection, clipboardOwner);
    }

    public void scrollToRow(FlaggedValue row)
    {
        scrollToRow(indexOfRow(row));
    }

    public void scrollToRow(int index)
    {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < rows.size())
        {
            scrollRectToVisible(getRowBounds(index, scratchRect));
        }
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // Returns whatever setPreferredViewportSize stored, which is null until it is called.
        return preferredViewportSize;
    }

    public int getScrollableBlockIncrement(Rectangle rectangle, int orientation, int direction)
    {
        if (orientation == SwingConstants.VERTICAL)
        {
            int rowStride = getRowHeight() + rowGap;
            // A vertical block scrolls by the viewport height rounded down to whole rows, with at
            // least one row: height 200 and stride 18 give 198. A zero stride falls back to the
            // full height.
            return rowStride > 0 ? Math.max(rowStride, rectangle.height - rectangle.height % rowStride) : rectangle.height;
        }
        else
        {
            return rectangle.width;
        }
    }

    public boolean getScrollableTracksViewportWidth()
    {
        JViewport parent = (JViewport) getParent();
        if (parent != null)
        {
            int width = parent.getExtentSize().width;
            // Stretches to the viewport width when the columns are narrower, so the background
            // fills the visible area.
            if (getPreferredSize().width < width)
                return true;
        }

        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        JViewport parent = (JViewport) getParent();
        
        if (parent != null)
        {
            int height = parent.getExtentSize().height;
            // Stretches to the viewport height when the rows are shorter, so the empty area below
            // the last row is painted too.
            if (getPreferredSize().height < height)
                return true;
        }

        return false;
    }

    public int getScrollableUnitIncrement(Rectangle rectangle, int orientation, int direction)
    {
        // Horizontal scrolling moves 100 pixels per unit, and vertical scrolling moves one row
        // including the gap.
        return orientation == SwingConstants.HORIZONTAL ? 100 : getRowHeight() + getRowGap();
    }
}
