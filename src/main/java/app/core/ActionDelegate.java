/*
 * Forwards each action event to the target panel's refresh, ignoring everything the event carries.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate implements ActionListener
{
    ActionDelegate(final FileTypePanel target)
    {
        this.target = target;
    }

    public void actionPerformed(final ActionEvent e)
    {
        target.refresh();
    }

    final FileTypePanel target;
}
