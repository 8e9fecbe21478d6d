/*
 * Responds to any action event by asking its AboutPanel2 owner to show the runtime dialog.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {
    final AboutPanel2 owner;

    OkListener(AboutPanel2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.showRuntimeDialog();
    }
}
