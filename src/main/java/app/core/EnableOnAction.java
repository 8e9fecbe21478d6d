package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener that selects all entries of the owner.
 */
class EnableOnAction implements ActionListener {

    final ServerConfigPanel owner;


    /**
     * Creates a new action listener.
     *
     * @param  owner    the action owner
     */
    EnableOnAction(ServerConfigPanel owner) {
        this.owner = owner;
    }


    /**
     * Invoked when an action occurs.
     * This action selects all entries.
     *
     * @param  ev     the event signaling the action
     */
    public void actionPerformed(ActionEvent ev) {
        this.owner.setAllSelected(true);
    }


} // class EnableOnAction
