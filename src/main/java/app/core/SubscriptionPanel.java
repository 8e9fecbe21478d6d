package app.core;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * This widget is used to display groups together with their subscription
 * status, and buttons to subscribe or unsubscribe them.
 */

public abstract class SubscriptionPanel extends JPanel implements Icons, UiConstants {

    protected final AppContext application;

    protected final BundleLoader bundleFactory;

    protected final LocaleProperties bundle;

    protected final JScrollPane scrollPane;

    protected final JButton subscribeButton, unsubscribeButton;

    protected final GridTable table;

    public SubscriptionPanel(AppContext application) {

        super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));

        this.application = application;

        this.bundleFactory = application.getBundles();

        this.bundle = bundleFactory.getBundle("/bundles/zenrero");

        setOpaque(false);

        // add up a scroll pane containing the table of groups

        scrollPane = new JScrollPane();
        // Blit mode copies the already painted part of the view when scrolling and repaints only
        // the newly exposed strip.
        scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

        add(scrollPane, "halign=fill, valign=fill, expand=xy");

        table = new GridTable();

        GridColumn[] columns = new GridColumn[3];

        columns[0] = new GridColumn(checkIcon, null, 0);
        columns[0].setSortable(false);
        columns[0].setAlignment(SwingConstants.CENTER);
        columns[0].setRenderer(new StatusRenderer());

        // The checkbox renderer is bound to column 0 of this table, the same status column it is
        // installed on.
        CheckBoxCellRenderer renderer = new CheckBoxCellRenderer(table, 0, new CheckBoxValueListener(this));
        columns[0].setRenderer(renderer);
        // The status column is at least 16 pixels wide, and wider if the checkbox needs it; a
        // 20-pixel checkbox gives 20.
        columns[0].setWidth(Math.max(16, renderer.getCheckBox().getPreferredSize().width));
        columns[0].setTooltip(bundle.lookup("dialog.group_subscribe.col.status"));

        columns[1] = new GridColumn(bundle.lookup("dialog.group_subscribe.col.group"), 250);
        columns[1].setOrder(1);

        columns[2] = new GridColumn(bundle.lookup("dialog.group_subscribe.col.count"), 125);
        columns[2].setAlignment(SwingConstants.RIGHT);

        table.setColumns(columns);

        table.setPreferredViewportSize(new Dimension(450, 150));

        // The collator must be set before the sort below so that the first ordering of group names
        // already uses locale collation.
        table.setComparator(bundleFactory.getCollator());

        table.setCellStyler(new ColorAdjuster(application));

        table.setSelectionMode(application.getFilterManager().getDefaultSelectionMode());
        // Initial order is by the group name column, ascending.
        table.sortByColumn(1, true);

        scrollPane.getViewport().setView(table);
        // The header goes into the scroll pane's header view so it stays visible while the rows
        // scroll.
        scrollPane.setColumnHeaderView(table.getHeader());

        ComponentUtil.fixColumnWidth(table, 0);

        // add up a panel holding the subscribe and unsubscribe buttons

        JPanel ps = new JPanel(new GridLayout(1, 2, 5, 0));
        ps.setOpaque(false);

        // A 5-pixel gap separates the table from the button row.
        add(Box.createVerticalStrut(5));
        add(ps);

        subscribeButton = new JButton(bundle.lookup("dialog.group_subscribe.action.subscribe.name"));
        subscribeButton.setActionCommand("sc0");
        // Not default-capable, so pressing Enter in an enclosing dialog never triggers subscribe
        // or unsubscribe.
        subscribeButton.setDefaultCapable(false);
        ps.add(subscribeButton);

        unsubscribeButton = new JButton(bundle.lookup("dialog.group_subscribe.action.unsubscribe.name"));
        unsubscribeButton.setActionCommand("uc1");
        unsubscribeButton.setDefaultCapable(false);
        ps.add(unsubscribeButton);
    }

    // returns the grid table used by this panel
    public GridTable getTable() {

        return this.table;
    }

    // updates the group's subscription status
    protected abstract void updateSubscriptions(FlaggedValue sheet, boolean mode);
}
