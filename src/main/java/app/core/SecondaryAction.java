/*
 * Swing action that passes each event to its FileTreePanel's reloadSelected, ignoring the event's
 * contents.
 */
package app.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SecondaryAction extends AbstractAction
{
	final FileTreePanel owner;

	SecondaryAction( FileTreePanel owner )
	{
		this.owner = owner;
	}

	public void actionPerformed( ActionEvent event )
	{
		owner.reloadSelected();
	}
}
