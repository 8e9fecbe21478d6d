package app.core;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a text field when it gains the focus.
 */
class Placeholder extends FocusAdapter {

	public void focusGained(FocusEvent e) {
		if (e.getComponent() instanceof JTextComponent)
			((JTextComponent) e.getComponent()).selectAll();
	}
}
