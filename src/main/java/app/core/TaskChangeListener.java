/*
 * Refreshes a FileTask's row in the owner's table when one of the task's properties changes.
 * Progress changes refresh only the status and progress cells, other changes refill the whole row,
 * and state changes also update the owner's icon.
 */
package app.core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates the row of an unpack task in the Unpack tab when the task changes.
 */
class TaskChangeListener implements PropertyChangeListener {
	final UnpackPanel owner;

	TaskChangeListener(UnpackPanel owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent e) {
		FileTask task = (FileTask) e.getSource();
		FlaggedValue row = (FlaggedValue) owner.taskRows.get(task);
		if (row == null) {
			return;
		}
		String property = e.getPropertyName();
		// Names are compared by reference, so only the FileTask constant instances match.
		if (property == FileTask.PROP_PROGRESS) {
			Object[] values = row.getValues();
			owner.fillStatusLabel(task, values);
			owner.fillProgress(task, values);
		} else {
			owner.fillRow(row);
			if (property == FileTask.PROP_STATE) {
				owner.updateIcon();
			}
		}
		owner.table.repaintRow(row);
	}
}
