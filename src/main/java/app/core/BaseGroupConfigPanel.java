/*
 * Builds a panel that shows one news server's groups: a wrapping description label on top, a
 * sortable two-column table in a scroll pane in the middle, and edit and unsubscribe buttons at
 * the bottom. The constructor does all the work; the label text is a localized pattern filled from
 * descArgs, with the server's string form in slot 0. The constructor attaches no listener to
 * either button; their events carry the action commands "ec1" and "dc2", and the table and buttons
 * are protected fields.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Panel listing groups with edit and unsubscribe buttons.
 */
public class BaseGroupConfigPanel extends JPanel implements Icons, UiConstants {
	protected static final Dimension LABEL_SIZE = new Dimension(70, 0);
	protected static final Dimension FULL_SIZE = new Dimension(32767, 32767);
	protected final WrappingLabel descLabel;
	protected final JButton editButton, unsubButton;
	protected final GridTable groupTable;
	protected final AppContext app;
	protected final BundleLoader bundles;
	protected final LocaleProperties bundle;
	protected final NewsServer group;
	protected final Object[] descArgs = new Object[2];

	public BaseGroupConfigPanel(final AppContext app, NewsServer group) {
		super();
		this.app = app;
		this.group = group;
		bundles = app.getBundles();
		bundle = bundles.getBundle("/bundles/zenrero");
		// build UI
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(labelPanel, BorderLayout.NORTH);
		// One width serves as both the label's wrap width and the table's preferred viewport
		// width, so text and table line up at 450 pixels.
		int WRAP_WIDTH = 450;
		descArgs[0] = group.toString();
		descLabel = new WrappingLabel(bundles.format(bundle.lookup("dialog.group_config.label.desc"), descArgs));
		descLabel.setWrapWidth(WRAP_WIDTH);
		labelPanel.add(descLabel);
		JScrollPane tableScroll = new JScrollPane();
		// Swing's blit mode copies the pixels already painted when the view scrolls and repaints
		// only the newly exposed strip.
		tableScroll.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
		add(tableScroll, BorderLayout.CENTER);
		GridColumn[] columns;
		groupTable = new GridTable();
		columns = new GridColumn[] {
			new GridColumn(bundle.lookup("dialog.group_config.label.col_group"), 280),
			new GridColumn(bundle.lookup("dialog.group_config.label.col_count"), 130) };
		columns[0].setOrder(1);
		columns[1].setAlignment(4);
		groupTable.setColumns(columns);
		groupTable.setSelectionMode(1);
		groupTable.setPreferredViewportSize(new Dimension(WRAP_WIDTH, 150));
		// Rows are compared with the bundle loader's collator, so group names sort by the locale's
		// rules rather than by raw char codes.
		groupTable.setComparator(bundles.getCollator());
		groupTable.setCellStyler(new ColorAdjuster(app));
		groupTable.setSelectionMode(app.getFilterManager().getSelectionMode());
		// The table opens sorted ascending on the group column.
		groupTable.sortByColumn(0, true);
		tableScroll.getViewport().setView(groupTable);
		// Putting the header in the scroll pane's column header keeps it visible while rows
		// scroll.
		tableScroll.setColumnHeaderView(groupTable.getHeader());
		JPanel buttonPanel = new JPanel(new FormLayout("columns=2, uniform=xy, padding=0:5:0:0"));
		add(buttonPanel, BorderLayout.SOUTH);
		JButton button;
		button = new JButton(bundle.lookup("dialog.group_config.button.edit"));
		button.setActionCommand("ec1");
		// A button that is not default-capable can never become the root pane's default button, so
		// Enter in the dialog does not trigger edit or unsubscribe.
		button.setDefaultCapable(false);
		buttonPanel.add(button);
		editButton = button;
		button = new JButton(bundle.lookup("dialog.group_config.button.unsub"));
		button.setActionCommand("dc2");
		button.setDefaultCapable(false);
		buttonPanel.add(button);
		unsubButton = button;
	}
}
