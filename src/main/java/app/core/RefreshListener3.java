package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener3 implements ActionListener {
    final DownloadsPanel owner;

    RefreshListener3(DownloadsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.onTimerTick();
    }
}
