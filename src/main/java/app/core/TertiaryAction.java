/*
 * Swing action that passes each event to its FileTreePanel's deleteSelected, ignoring the event's
 * contents.
 */
package app.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TertiaryAction extends AbstractAction
{
	final FileTreePanel owner;

	TertiaryAction( FileTreePanel owner )
	{
		this.owner = owner;
	}

	public void actionPerformed( ActionEvent event )
	{
		owner.deleteSelected();
	}
}
