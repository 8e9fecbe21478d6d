package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Notifies the runner of progress when an action event arrives and progress was made.
 */
class ActionHandler implements ActionListener {

    final TaskRunner runner;

    ActionHandler(TaskRunner runner) {
        this.runner = runner;
    }

    public void actionPerformed(ActionEvent e) {
        if (this.runner.progressed) {
            this.runner.notifyProgress();
        }
    }
}
