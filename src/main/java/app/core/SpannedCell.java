package app.core;

import java.util.Map;

public class SpannedCell extends LayoutSettings {

    private int colspan = 1;
    private int rowspan = 1;
    final FormLayout table;

    public SpannedCell(FormLayout table, Map arguments) {
        super(table);
        this.table = table;
        applyProperties(arguments);
    }

    @Override
    public void applyProperties(Map arguments) {
        super.applyProperties(arguments);

        if (arguments.get("colspan") != null)
            setColspan(Integer.parseInt((String) arguments.get("colspan")));

        if (arguments.get("rowspan") != null)
            setRowspan(Integer.parseInt((String) arguments.get("rowspan")));
    }

    /**
     * Returns the rowspan of this cell.
     */
    public int getRowspan() {
        return rowspan;
    }

    /**
     * Sets the rowspan of this cell.
     */
    public void setRowspan(int newRowspan) {
        if(newRowspan <= 0)
            throw new IndexOutOfBoundsException("rowspan cannot be less than 1.");

        rowspan = newRowspan;
        table.settingsChanged();
    }

    /**
     * Tells whether this cell spans more than one row or column.
     */
    public boolean isSpanning() {
        return colspan > 1 || rowspan > 1;
    }

    /**
     * Returns the colspan of this cell.
     */
    public int getColspan() {
        return colspan;
    }

    /**
     * Sets the colspan of the cell
     */
    public void setColspan(int newColspan) {
        if(newColspan <= 0)
            throw new IndexOutOfBoundsException("colspan cannot be less than 1.");

        colspan = newColspan;
        table.settingsChanged();
    }

    /**
     * Return a string that represents the value of this cell.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(150);
        buf.append("colspan=");
        buf.append(getColspan());
        buf.append(", rowspan=");
        buf.append(getRowspan());
        buf.append(", ");

        buf.append(super.toString());

        return buf.toString();
    }
}
