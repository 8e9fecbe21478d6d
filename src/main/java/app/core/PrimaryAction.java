/*
 * Swing action that passes each event to its FileTreePanel's selectParent, ignoring the event's
 * contents.
 */
package app.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PrimaryAction extends AbstractAction
{
	final FileTreePanel owner;

	PrimaryAction( FileTreePanel owner )
	{
		this.owner = owner;
	}

	public void actionPerformed( ActionEvent event )
	{
		owner.selectParent();
	}
}
