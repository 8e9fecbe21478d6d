/*
 * Builds the list panel for file types on top of ListPanel. It takes its table configuration from
 * the context's navigator and adds three buttons to the inherited button bar. It then gives the
 * inherited table two columns, 100 and 350 wide, and a 500 by 150 viewport. The table takes its
 * selection mode from the context's filter manager.
 */
package app.core;

import java.awt.Dimension;

import javax.swing.JButton;

@SuppressWarnings("serial")
public class FileTypeListPanel extends ListPanel {

    protected final FileTypeTable config;
    protected final JButton addButton;
    protected final JButton removeButton;
    protected final JButton resetButton;

    public FileTypeListPanel(AppContext context) {
        super(context);
        config = context.getNavigator().getTable();
        setBorder(null);
        addButton = addButton();
        addToButtonBar(addButton);
        removeButton = editButton();
        addToButtonBar(removeButton);
        resetButton = deleteButton();
        addToButtonBar(resetButton);
        
        // The table is placed in the viewport by hand, so the next lines also attach its header as
        // the scroll pane's column header; without that step the column titles would not appear.
        table.setPreferredViewportSize(new Dimension(500, 150));
        table.setSelectionMode(context.getFilterManager().getSelectionMode());
        
        GridColumn[] columns = new GridColumn[] {
                new GridColumn(bundle.lookup("dialog.file_type.label.col_ext"), 100),
                new GridColumn(bundle.lookup("dialog.file_type.label.col_desc"), 350)};
        table.setColumns(columns);
        scrollPane.getViewport().setView(table);
        scrollPane.setColumnHeaderView(table.getHeader());
    }
}
