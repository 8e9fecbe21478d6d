/*
 * Shows an ApplyablePage in an OK/Cancel dialog, with window-close and Escape-key listeners bound
 * to this dialog.
 */
package app.core;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * A dialog showing an {@link ApplyablePage}.
 */
public class ComponentDialog extends OkCancelDialog implements Icons {

	public ComponentDialog(ApplyablePage page) {
		super(page);
	}

	/**
	 * Shows the dialog at a fixed size.
	 */
	public void showDialog(Component parent) {
		showDialog4(parent, false);
	}

	public void showDialog4(Component parent, boolean resizable) {
		final JDialog dialog = showDialog(parent, resizable);

		dialog.addWindowListener(new WindowCloseListener(this));
		dialog.addKeyListener(new EscapeKeyListener(this));
		dialog.setVisible(true);
	}
}
