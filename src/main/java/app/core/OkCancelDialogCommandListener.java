/*
 * Routes button action commands to the owning OkCancelDialog, calling confirm for one command
 * string and apply for another.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Dispatches action commands to the containing dialog. */
class OkCancelDialogCommandListener implements ActionListener {
    final OkCancelDialog owner;

    OkCancelDialogCommandListener(OkCancelDialog dialog) {
        this.owner = dialog;
    }

    public void actionPerformed(final ActionEvent event) {
        String s = event.getActionCommand();
        // A null or unrecognized command matches neither branch and is silently ignored.
        if (s == "cc1")
            this.owner.confirm();
        else if (s == "oc0")
            this.owner.apply();
    }
}
