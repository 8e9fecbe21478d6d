/*
 * Wraps another table cell renderer and rewrites its label to match the cell value's type. The
 * delegate builds the component first. If that component is a JLabel, its text, icon and tooltip
 * are replaced; any other component is returned untouched. Strings and titled values give text
 * only, TextOrIcon gives both text and icon, and an Icon gives the icon alone.
 */
package app.core;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ModelCellRenderer implements TableCellRenderer {

    final ResultColumn model;
    private final TableCellRenderer delegate;

    public ModelCellRenderer(ResultColumn model, TableCellRenderer delegate) {
        this.model = model;
        this.delegate = delegate;
    }

    /**
     * The checks run in a fixed order, so a value that is both Titled and an Icon is shown by its
     * title with no icon. A value of any other type keeps the text the delegate already set, and
     * its icon is cleared.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int rowIndex, int columnIndex) {
        Component tableCellRendererComponent = delegate.getTableCellRendererComponent(table, value, selected, hasFocus, rowIndex, columnIndex);
        if (tableCellRendererComponent instanceof JLabel) {
            String text;
            Icon icon;
            if (value == null) {
                text = null;
                icon = null;
            } else if (value instanceof String) {
                text = (String) value;
                icon = null;
            } else if (value instanceof Titled) {
                text = ((Titled) value).getTitle();
                icon = null;
            } else if (value instanceof TextOrIcon) {
                text = ((TextOrIcon) value).text;
                icon = ((TextOrIcon) value).icon;
            } else if (value instanceof Icon) {
                text = null;
                icon = (Icon) value;
            } else {
                text = ((JLabel) tableCellRendererComponent).getText();
                icon = null;
            }
            JLabel label = (JLabel) tableCellRendererComponent;
            label.setText(text);
            label.setIcon(icon);
            // The tooltip always repeats the text; when the text is null, as for a null value or a
            // bare Icon, the tooltip is cleared as well.
            label.setToolTipText(text);
        }
        return tableCellRendererComponent;
    }
}
