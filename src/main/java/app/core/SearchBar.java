package app.core;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The bar over a result table that filters its rows while text is typed: a
 * title, the search field, a link to the search options and a close button.
 */
public class SearchBar extends JPanel implements ActionListener, DocumentListener, UiConstants {

	private final AppContext context;
	private final BaseSearchPanel owner;
	private final TextMatchFilter filter = new TextMatchFilter();
	private final JTextField searchField;
	private String commandKey = null;
	private ActionListener listener = null;

	public SearchBar(AppContext context, BaseSearchPanel owner, String title) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		this.context = context;
		this.owner = owner;
		LocaleProperties bundle = context.getBundles().getBundle("/bundles/zenrero");
		add(new JLabel(title));
		searchField = new JTextField(20);
		searchField.setMargin(insets);
		searchField.addFocusListener(placeholder);
		searchField.getDocument().addDocumentListener(this);
		add(searchField);
		OptionsLink optionsLink = new OptionsLink(bundle.lookup("main.search.action.options"));
		// actionPerformed tells the options link from the close button by these two commands.
		optionsLink.setActionCommand("so");
		optionsLink.addActionListener(this);
		add(optionsLink);
		JButton closeButton = new JButton(closeIcon);
		closeButton.setRolloverIcon(closeLightIcon);
		closeButton.setPressedIcon(closeDarkIcon);
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		// Not focusable, so clicking close leaves the focus where it was.
		closeButton.setFocusable(false);
		closeButton.setActionCommand("cl");
		closeButton.addActionListener(this);
		add(closeButton);
	}

	/** Sets the command sent to the listener when the bar is closed. */
	public void setCommandKey(String commandKey) {
		this.commandKey = commandKey;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public JComponent getFocusTarget() {
		return searchField;
	}

	/** Filters the rows of the owner's table by the text of the field. */
	protected void updateFilter() {
		// Mode and pattern are both set before the filter is installed, so the table never sees a
		// half-updated filter.
		filter.setMode(owner.getIndex());
		filter.setPattern(searchField.getText());
		owner.getOwner().setRowFilter(filter);
	}

	public void actionPerformed(ActionEvent e) {
		// "so" opens the options; any other command, from the close button, clears the field and
		// notifies the listener with commandKey. Without a listener the field is not cleared
		// either.
		if (e.getActionCommand() == "so") {
			ComponentDialog dialog = new ComponentDialog(new SearchBarOptionsPanel(context, owner, filter));
			dialog.showDialog(getRootPane());
			// Only a result of 0 reapplies the filter with the changed options.
			if (dialog.getResult() == 0)
				updateFilter();
		} else if (listener != null) {
			// Clearing a nonempty field fires removeUpdate, which resets the filter before the
			// listener is told.
			searchField.setText("");
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, commandKey));
		}
	}

	public void insertUpdate(DocumentEvent e) {
		updateFilter();
	}

	public void removeUpdate(DocumentEvent e) {
		updateFilter();
	}

	/**
	 * Attribute changes leave the text as it is, so the filter stays.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
}
