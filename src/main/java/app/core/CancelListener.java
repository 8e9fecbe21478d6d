/*
 * Action listener that, on every action event, asks its AboutPanel2 owner to show the license
 * dialog.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final AboutPanel2 owner;

    CancelListener(AboutPanel2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.showLicenseDialog();
    }
}
