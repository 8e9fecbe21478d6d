/*
 * Routes action commands from the host chooser's controls to its file tree: one copies the
 * selection, one selects the parent and one reloads the selection; any other command is ignored.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ControlCommandListener implements ActionListener
{
    /**
     * Host whose file tree receives the dispatched operations.
     */
    final DirTreeChooser panel;
    
    protected ControlCommandListener (final DirTreeChooser host)
    {
        super();
        this.panel = host;
    }
    
    public void actionPerformed (final ActionEvent e)
    {
        final String ac = e.getActionCommand();
        if (ac == "cdc1") {
            this.panel.fileTree.copySelected();
        }
        else if (ac == "uc0") {
            this.panel.fileTree.selectParent();
        }
        else if (ac == "rc2") {
            this.panel.fileTree.reloadSelected();
        }
    }
}
