/*
 * Forwards every action event it receives to the owning downloads panel's onTimerTick, ignoring
 * the event's contents.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadsRefreshListener implements ActionListener {
    final DownloadsPanel owner;

    DownloadsRefreshListener(DownloadsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.onTimerTick();
    }
}
