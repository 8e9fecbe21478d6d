/*
 * A search bar panel: a label, a text field, Search and Clear buttons, an options link and a
 * status label, laid out in three columns by FormLayout. One SearchActionListener serves the
 * field, both buttons and the link, each of which gets its own action command, while a
 * FilterFieldListener watches the field's text. A non-empty filter marks the panel busy and hands
 * the text to the Hub with this panel as callback. onResult and onError then end the busy state
 * and refresh the status line from the Hub. An empty filter or a clear hides the status and calls
 * start on the Hub instead.
 */
package app.core;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class SearchFieldPanel
		extends JPanel
		implements ResultCallback, Icons, UiConstants {

	protected final AppContext app;
	protected final BundleLoader services;
	protected final LocaleProperties messages;

	protected final Hub searchService;

	protected final JTextField searchField;
	protected final JButton searchButton;
	protected final JButton clearButton;
	protected final JLabel statusLabel;

	/**
	 * Tracks the shown state so that setStatusVisible does work only when the state actually
	 * changes.
	 */
	private boolean statusVisible = false;

	public SearchFieldPanel (AppContext app, Hub searchService) {
		super (new FormLayout ("columns=3, padding=1:2:1:2, align=center:left"));
		this.app = app;
		this.searchService = searchService;

		services = app.getBundles();
		messages = services.getBundle ("/bundles/zenrero");

		setOpaque(false);

		SearchActionListener actionListener = new SearchActionListener (this);

		add(new JLabel(messages.lookup("main.search.label.search")));
		searchField = new JTextField ();
		searchField.setColumns(15);
		searchField.setMargin(insets);
		searchField.addActionListener(actionListener);
		searchField.getDocument().addDocumentListener (new FilterFieldListener(this));
		searchField.addFocusListener(placeholder);
		add(searchField, "fill=x");

		JPanel panel = new JPanel (new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);
		add(panel, "padding=0:8:0:8");

		searchButton = new JButton();
		searchButton.setText(messages.lookup("main.search.button.search.name"));
		searchButton.setActionCommand("sc0");
		searchButton.setOpaque(true);
		searchButton.addActionListener(actionListener);
		searchButton.setDefaultCapable(false);
		panel.add(searchButton);

		panel.add(Box.createHorizontalStrut (5));

		clearButton = new JButton();
		clearButton.setText(messages.lookup("main.search.button.clear.name"));
		clearButton.setActionCommand("cc1");
		clearButton.setOpaque(true);
		clearButton.addActionListener(actionListener);
		clearButton.setDefaultCapable(false);
		panel.add(clearButton);

		// Fills the first cell of the second row, so that the options link sits under the search
		// field and the status label sits under the buttons.
		add (new JLabel());

		OptionsLink optionsLink = new OptionsLink (messages.lookup("main.search.action.options"));
		optionsLink.setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		optionsLink.setActionCommand("soc2");
		optionsLink.addActionListener(actionListener);
		add (optionsLink);

		statusLabel = new JLabel ();
		add(statusLabel, "padding=0:8:0:8");
	}

	public JTextField getSearchField () {
		return searchField;
	}

	public void performSearch () {
		String filter = searchField.getText();

		// The busy state begins only in the else branch, where this panel is passed as the
		// callback whose onResult or onError ends it.
		if (TextUtils.isEmpty(filter)) {
			setStatusVisible (false);
			searchService.start();
		} else {
			ComponentUtil.beginBusy(SearchFieldPanel.this);

			searchService.setValue(filter, this);
		}
	}

	public void clearSearch () {
		setStatusVisible (false);

		// Passing null to setText deletes the old text, which leaves the field empty.
		searchField.setText(null);
		searchField.requestFocus();

		searchService.start();
	}

	public void refreshStatus () {
		String filter = searchField.getText();

		if (TextUtils.isEmpty(filter)) {
			setStatusVisible (false);
		} else {
			String name = searchService.getStatusText();
			// An empty status text leaves the label's current text and state unchanged.
			if (!TextUtils.isEmpty(name)) {
				statusLabel.setText(name);
				setStatusVisible (true);
			}
		}
	}

	/**
	 * The label itself is never made invisible: hiding empties its text, and revalidate lets the
	 * layout measure it again.
	 */
	protected void setStatusVisible (boolean visible) {
		if (statusVisible != visible) {
			statusVisible = visible;

			if (!statusVisible) {
				statusLabel.setText("");
			}

			revalidate();
		}
	}

	protected void onRefreshRequested () {
		searchService.stop();
	}

	protected void onClearClicked () {
		clearSearch();
	}

	protected void onSearchClicked () {
		performSearch();
	}

	// ResultCallback

	@Override
	public void onResult(Object result) {
		// Ends the busy state that performSearch began for a non-empty filter, then shows the
		// Hub's status text if there is any.
		ComponentUtil.endBusy((Component)SearchFieldPanel.this);

		refreshStatus();
	}

	@Override
	public void onError(Throwable e) {
		// Errors take the same path as results, so the busy state always ends, whichever way the
		// search completes.
		ComponentUtil.endBusy((Component)SearchFieldPanel.this);

		refreshStatus();
	}
}
