package app.core;

import javax.swing.JButton;

/**
 * Buttons of a {@link ButtonBarLayout} that all take the largest preferred width (axis 1),
 * height (axis 2) or both (axis 3) of the group.
 */
public class SizeGroup {
	final ButtonBarLayout layout;

	SizeGroup(ButtonBarLayout layout) {
		this.layout = layout;
	}

	/**
	 * Replaces any handler the button's bounds already had; axis as in the class comment.
	 */
	public void add(JButton button, int axis) {
		layout.boundsOf(button).handler = new SizeGroupMember(this, axis);
	}
}
