/*
 * Base panel for list-editing screens: a padded BorderLayout holding a center panel with a scroll
 * pane, plus a button bar along its bottom edge, and a GridTable whose selection events go to a
 * ListSelectionHandler. Subclasses make add, edit and delete buttons with the factory methods,
 * place them with addToButtonBar or addSpacer, and override the empty onAdd, onEdit and onDelete
 * hooks. Each factory button sends its action command back to actionPerformed, which calls the
 * matching hook, and also records a ButtonSpec in bindings.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class ListPanel extends JPanel
    implements ActionListener, Icons, UiConstants {

    /**
     * The minimum width of 60 stops short labels from making tiny buttons, and the very large
     * maximum lets the layout stretch buttons freely.
     */
    private static final Dimension minButtonSize = new Dimension(60, 0);
    private static final Dimension maxButtonSize = new Dimension(32767, 32767);

    protected final AppContext context;
    protected final BundleLoader settings;
    protected final LocaleProperties bundle;

    protected final JPanel centerPanel;
    protected final GridTable table;
    protected final JScrollPane scrollPane;
    protected final JPanel buttonBar;

    /**
     * Created on the first addToButtonBar call, so every button added that way joins one shared
     * size group.
     */
    private SizeGroup buttonConstraints = null;

    protected final NamedItemList bindings = new NamedItemList();

    public ListPanel(AppContext context) {
	super(new BorderLayout(0, 0));
	this.context = context;
	this.settings = context.getBundles();
	this.bundle = settings.getBundle("/bundles/zenrero");

	setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	centerPanel = new JPanel(new BorderLayout(0, 5));
	add(centerPanel, BorderLayout.CENTER);

	scrollPane = new JScrollPane();
	// Blit scrolling copies the visible pixels when the view moves instead of repainting the whole
	// viewport.
	scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
	centerPanel.add(scrollPane, BorderLayout.CENTER);

	table = new GridTable();
	table.setSelectionMode(1);
	table.setComparator(settings.getCollator());
	table.addSelectionListener(new ListSelectionHandler(this));

	ButtonBarLayout buttonLayout = new ButtonBarLayout();
	buttonLayout.setGap(7);
	buttonBar = new JPanel(buttonLayout);
	centerPanel.add(buttonBar, BorderLayout.SOUTH);
    }

    protected void onShow() {
    }

    protected void onAdd() {
    }

    protected void onEdit() {
    }

    protected void onDelete() {
    }

    protected JButton createButton(String text) {
	JButton button = new JButton(text);
	button.setMinimumSize(minButtonSize);
	button.setMaximumSize(maxButtonSize);
	// Not default-capable, so none of these buttons can become the root pane's default button
	// triggered by Enter.
	button.setDefaultCapable(false);
	return button;
    }

    protected JButton addButton() {
	String labelText = bundle.lookup("dialog.shared.button.add.name");
	JButton button = createButton(labelText);
	// This command string has to be the same literal that actionPerformed compares against.
	button.setActionCommand("ac1");
	button.addActionListener(this);
	bindings.add(new ButtonSpec(bundle, "dialog.shared.button.add", button));
	return button;
    }

    protected JButton editButton() {
	String labelText = bundle.lookup("dialog.shared.button.edit.name");
	JButton button = createButton(labelText);
	button.setActionCommand("ec2");
	button.addActionListener(this);
	bindings.add(new ButtonSpec(bundle, "dialog.shared.button.edit", button));
	return button;
    }

    protected JButton deleteButton() {
	String labelText = bundle.lookup("dialog.shared.button.delete.name");
	JButton button = createButton(labelText);
	button.setActionCommand("dc0");
	button.addActionListener(this);
	bindings.add(new ButtonSpec(bundle, "dialog.shared.button.delete", button));
	return button;
    }

    /**
     * Spacers added through addSpacer skip the size group, so only buttons are sized together.
     */
    protected void addToButtonBar(JButton button) {
	addComponent(button);
	if (buttonConstraints == null) {
	    buttonConstraints = ((ButtonBarLayout)buttonBar.getLayout()).createSizeGroup();
	}
	buttonConstraints.add(button, 1);
    }

    protected void addSpacer() {
	addComponent(Box.createHorizontalStrut(5));
    }

    /**
     * The first component goes in with no constraints, and each later one is anchored by
     * CellConstraints to whatever component is currently last, which makes insertion order decide
     * placement.
     */
    private void addComponent(Component c) {
	ButtonBarLayout lm = (ButtonBarLayout)buttonBar.getLayout();

	int count = buttonBar.getComponentCount();

	if (count == 0) {
	    buttonBar.add(c);
	}
	else {
	    // place the new component relative to the previous one
	    buttonBar.add(c, new CellConstraints(buttonBar.getComponent(count - 1),
						 3,
						 7,
						 102,
						 5));
	}
    }

    /**
     * Commands are compared by reference, which matches only when getActionCommand returns the
     * very literal set in the factory methods; any other command does nothing.
     */
    public void actionPerformed(ActionEvent event) {
	String s = event.getActionCommand();

	if (s == "ac1") onAdd();
	else if (s == "ec2") onEdit();
	else if (s == "dc0") onDelete();
    }
}
