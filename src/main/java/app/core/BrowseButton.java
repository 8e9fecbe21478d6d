package app.core;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A button that lets the user choose the folder of a text field.
 */
public class BrowseButton extends JButton {

	/** The title of the folder dialog, empty for the default one. */
	String path = null;

	final LocaleProperties bundle;
	final BundleLoader resources;
	private final JTextField field;

	public BrowseButton(JTextField field, BundleLoader resources) {
		this.field = field;
		this.resources = resources;
		// The texts come from the folder-chooser bundle, not the main one.
		this.bundle = resources.getBundle("/bundles/dir chooser");
		setText(bundle.lookup("action.browse.name"));
		// Enter never presses this button.
		setDefaultCapable(false);
		addActionListener(new FileBrowseAction(this));
	}

	/** Returns the folder of the text field. */
	public String getValue() {
		return field.getText();
	}

	/** Puts a folder into the text field. */
	public void setValue(String value) {
		field.setText(value);
	}

	public void setDialogTitle(String title) {
		// The title is kept in path.
		path = title;
	}

	/** Returns the mnemonic of the button text. */
	public String getMnemonicText() {
		return bundle.lookup("action.browse.mnemonic");
	}
}
