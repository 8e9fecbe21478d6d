/*
 * Adapts a grid column description to a Swing table column, reading width and header value from
 * the model and writing width changes back to it.
 */
package app.core;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ResultColumn extends TableColumn
{
    private final GridColumn model;
    private final ColumnHeaderView table;
    private TableCellRenderer headerRenderer = null;

    public ResultColumn(ColumnHeaderView table, int modelIndex, GridColumn model)
    {
        super(modelIndex, model.getWidth());
        this.table = table;
        this.model = model;
        setIdentifier(model);
        setHeaderValue(model);
    }

    @Override
    public boolean getResizable()
    {
        // A column can be resized only when its model is sortable.
        return model.isSortable();
    }

    @Override
    public int getPreferredWidth() {
        return model.getWidth();
    }

    @Override
    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinWidth() {
        return 5;
    }

    @Override
    public void setWidth(int width)
    {
        // The width is read back after super.setWidth, which clamps it to the min and max limits,
        // and the header view is then told of the change.
        super.setWidth(width);
        model.setWidth(getWidth());
        table.onColumnChanged(this);
    }

    @Override
    public Object getHeaderValue()
    {
        return model.getValue();
    }

    @Override
    public TableCellRenderer getHeaderRenderer()
    {
        // Built once, on first request, around the view's default renderer.
        if (headerRenderer == null) {
            headerRenderer = new ModelCellRenderer(this, table.getDefaultRenderer());
        }
        return headerRenderer;
    }
}
