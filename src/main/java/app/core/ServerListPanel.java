package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A panel for showing and editing news servers.
 */
public class ServerListPanel extends ListPanel
                               implements Icons, UiConstants {

    /** The icon for the header of the flags column. */
    private final static ImageIcon flagsIcon = new ImageIcon(
        UiUtil.loadCachedImage("/resources/flags.png"));


    /** The button for adding an entry. */
    protected final JButton addButton;
	
    /** The button for editing the current entry. */
    protected final JButton editButton;

    /** The button for removing one or more selected entries. */
    protected final JButton removeButton;

    /** The items for the column sub-menu. */
    protected final NamedItemList[] columnList;


    /**
     * Creates a new server panel.
     *
     * @param app   the application context
     */
    public ServerListPanel(AppContext app) {
        super(app);

        // Initialise the action buttons.
        this.addButton = addButton();
        addToButtonBar(this.addButton);

        this.editButton = editButton();
        addToButtonBar(this.editButton);

        this.removeButton = deleteButton();
        addToButtonBar(this.removeButton);

        // The width is at least 625 pixels, or the button bar's width if that is larger; for
        // example, a 700-pixel bar gives 700. It sizes both the description and the table.
        final int pw = Math.max(625, this.buttonBar.getPreferredSize().width);

        // add the description
        WrappingLabel label = new WrappingLabel(this.bundle.lookup("dialog.server_config.label.desc"), pw);
        this.centerPanel.add(label, BorderLayout.NORTH);

        this.table.setPreferredViewportSize(new Dimension(pw, 170));
        // The column widths add up to 570 pixels. Indexes 2, 3 and 4 below depend on this order.
        final GridColumn[] cols = new GridColumn[] {
            new GridColumn(this.bundle.lookup("dialog.server_config.label.col_name"),     250),
            new GridColumn(this.bundle.lookup("dialog.server_config.label.col_usage"),    125),
            new GridColumn(this.bundle.lookup("dialog.server_config.label.col_con"),       85),
            new GridColumn(this.bundle.lookup("dialog.server_config.label.col_priority"),  75),
            new GridColumn(flagsIcon,  35)
        };
        this.table.setColumns(cols);

        // set the alignment of the connection and priority columns
        GridColumn column = this.table.getColumn2(2);
        column.setAlignment(4);
        column.setTooltip(this.bundle.lookup("dialog.server_config.label.col_con_tip"));
        column = this.table.getColumn2(3);
        column.setAlignment(4);

        // Column 4 is the icon-only flags column. It sorts through FlagComparator and is drawn
        // with iconProvider.
        column = this.table.getColumn2(4);
        column.setComparator(new FlagComparator(this));
        column.setRenderer(iconProvider);
        column.setTooltip(this.bundle.lookup("dialog.server_config.label.col_flags"));

        // set the color adjuster and text renderers
        this.table.setCellStyler(new ColorAdjuster(app));
        this.table.setShowGrid(app.getFilterManager().isPaintRowLines());
        this.table.setTextRenderer(new FlagTextRenderer(this));
        // The fixed width applies to column 4, the flags column.
        ComponentUtil.fixColumnWidth(this.table, 4);

        this.scrollPane.getViewport().setView(this.table);
        this.scrollPane.setColumnHeaderView(this.table.getHeader());

        // create the list for the column menu
        this.columnList = new NamedItemList[] {
            this.bindings
        };
    }

} // class ServerListPanel
