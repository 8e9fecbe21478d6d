package app.core;

import javax.swing.Icon;

/**
 * Paints a check mark for a subscribed group.
 */
class StatusRenderer extends IconCellRenderer implements Icons {

	protected Icon toIcon(FlaggedValue item, Object value) {
		return Boolean.TRUE.equals(value) ? checkIcon : null;
	}
}
