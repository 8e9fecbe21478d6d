package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * An item listener that updates the owner's enabled state when a
 * check box's state changes.
 */
class ServerCheckBoxListener implements ItemListener {

    final ServerConfigPanel owner;


    /**
     * Creates a new listener.
     *
     * @param  owner   the action owner
     */
    ServerCheckBoxListener(ServerConfigPanel owner) {
        this.owner = owner;
    }


    /**
     * Handles a change of selected items by updating the owner's
     * enabled state.
     *
     * @param  ev     the event signaling the state change
     */
    public void itemStateChanged(ItemEvent ev) {
        // Fires for both selection and deselection, so the enabled state follows the box each way.
        this.owner.updateEnabledState();
    }


} // class ServerCheckBoxListener
