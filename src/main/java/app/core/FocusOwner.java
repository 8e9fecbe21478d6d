package app.core;

import javax.swing.JComponent;

/**
 * A component and the part of it that takes the focus.
 */
class FocusOwner {

	/** Component to focus, or <code>null</code> for the default of the root pane. */
	JComponent focusTarget;

	/** Component whose root pane is focused otherwise. */
	JComponent component;
}
