package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Table header for a GridTable that also paints a sort indicator. */
public class ColumnHeaderView extends JTableHeader {
    final GridTable owner;

    protected int draggedIndex = -1;
    protected boolean dragging = false;
    private final Point mousePoint = new Point();

    /** Optional paintable sort-order indicator. */
    private SortIcon sortIcon = null;
    private final Insets iconInsets = new Insets(0,0,0,0);

    private JTable table;

    public ColumnHeaderView(GridTable owner) {
        // The header owns its own column model; addColumn numbers each column by the model's
        // current count.
        super(new DefaultTableColumnModel());
        this.owner = owner;

        // Interactive methods:
        addMouseListener(new HeaderMouseHandler(this));
        addMouseMotionListener(new HeaderDragListener(this));
    
        // Base-class reordering is turned off; dragging goes through the listeners added above.
        setReorderingAllowed(false);
        getColumnModel().setColumnMargin(0);

        // Add rendered columns.
        GridColumn[] columns = owner.getColumns();
        if (columns != null) {
            for (GridColumn c : columns)
                addColumn(c);
        }
    }

    /** Retrieves the enclosing scroll pane. */
    protected JScrollPane findScrollPane() {
        Container p = this.getParent();
        while (p != null && !(p instanceof JScrollPane))
            p = p.getParent();
        return (JScrollPane) p;
    }

    /** Like columnAtPoint but uses a preallocated Point object. */
    protected int columnAtPosition(int x, int y) {
        mousePoint.setLocation(x, y);
        // Points outside the header return -1. mousePoint is reused, so this is meant for the
        // event thread only.
        return this.contains(x, y) ? columnAtPoint(mousePoint) : -1;
    }

    /** Returns the wrapper at the specified index. */
    protected GridColumn columnAt(int index) {
        if (index >= 0 && index < this.owner.getColumnCount())
            return this.owner.getColumn2(index);
        else
            return null;
    }

    /** Returns index of the last column with a nonzero group level, or -1. */
    protected int lastSortedIndex() {
        for (int i = this.owner.getColumnCount() - 1; i >= 0; i--) {
            if (this.owner.getColumn2(i).getGroupLevel() != 0)
                return i;
        }
        return -1;
    }

    /** Revalidates and repaints after a column change. */
    public void onColumnChanged(TableColumn column) {
        refreshLayout();
        owner.repaint();
    }

    public TableColumn getTableColumn(int index) { return index >= 0 ? getColumnModel().getColumn(index) : null; }
    protected SortIcon getSortIcon() {
        if (sortIcon == null) sortIcon = new SortIcon();
        return sortIcon;
    }
    /** Returns a table sharing this header's column model, created on first use. */
    @Override
    public JTable getTable() {
        // The JTable shares this header's column model; paintComponent passes it to the header
        // renderer.
        if (table == null) {
            table = new JTable();
            table.setColumnModel(getColumnModel());
        }
        return table;
    }

    /** Adds a column for the given wrapper. */
    public void addColumn(GridColumn column) {
        TableColumnModel m = getColumnModel();
        m.addColumn(new ResultColumn(this, m.getColumnCount(), column));
    }   

    /** Revalidates this header, the owner and the surrounding scroll pane. */
    protected void refreshLayout() {
        revalidate();
        owner.revalidate();
        JScrollPane pane = findScrollPane();
        if (pane != null) pane.revalidate();
    }

    /** Paints the header and the sort indicator. */
    @Override
    protected void paintComponent(final Graphics graphics) {
        // The dragged column is set only for this paint and reset in finally, so the state does
        // not outlive the call even if painting throws.
        if (this.draggedIndex != -1 && columnAt(this.draggedIndex).pressed) {
            try {
                this.setDraggedColumn(getTableColumn(draggedIndex));
                super.paintComponent(graphics);
            } finally {
                setDraggedColumn(null);
            }
        } else {
            super.paintComponent(graphics);
        }

        // Paint ordering indicator if enough room.
        final int lastSorted = lastSortedIndex();
        if (lastSorted != -1) {
            GridColumn column2 = this.columnAt(lastSorted);
            TableColumn column = this.getTableColumn(lastSorted);

            // Get width of label.
            Component renderer = column.getHeaderRenderer().getTableCellRendererComponent(
                    getTable(), column.getHeaderValue(), false, false, -1, lastSorted);
            // The renderer is asked for row -1, the Swing convention for a header cell.
            final int labelWidth = renderer.getPreferredSize().width;

            // Draw ordering triangle if remaining space suffices.
            int w = column2.getWidth() - labelWidth;
            // w is the column width left after the label; the icon is drawn only if w is strictly
            // wider than the icon.
            final int h = getHeight();
            final SortIcon icon = getSortIcon();
            // Two thirds of the header height, e.g. a 24 px header gives a 16 px icon.
            icon.setIconSize(2 * h / 3);
            // Group level 1 means ascending; any other nonzero level paints descending.
            icon.setAscending(column2.getGroupLevel() == 1);
            if (w > icon.getIconWidth()) {
                // Get margin.
                int offsetX = 0;
                int offsetY = 0;
                // Shifts the icon 1 px right and down to follow the pressed look.
                if (column2.pressed) {
                    offsetX += 1;
                    offsetY += 1;
                }

                // Position indicator to right side but within padding.
                int x = 0;
                // x is the left edge of the sorted column, the sum of the widths of all columns
                // before it.
                for (int i = 0; i < lastSorted; i++) {
                    x += this.columnAt(i).getWidth();
                }
                Insets m = this.iconInsets;
                // The renderer's insets keep the icon inside its right padding; non-JComponent
                // renderers get zero insets.
                if (renderer instanceof JComponent) ((JComponent) renderer).getInsets(m);
                else { m.top = 0; m.left = 0; m.bottom = 0; m.right = 0; }
                icon.paintIcon(this, graphics,
                        x + column2.getWidth() - m.right - icon.getIconWidth() + offsetX,
                        (h - icon.getIconHeight()) / 2 + offsetY);
            }   
        }
    }

    /* Returns the tooltip of the hovered column. */
    @Override
    public String getToolTipText(MouseEvent event) {
        int index = this.columnAtPosition(event.getX(), event.getY());
        // Returns no tooltip when the pointer is outside every column.
        return index >= 0 ? this.owner.getColumn2(index).getTooltip() : null;
    }   
}
