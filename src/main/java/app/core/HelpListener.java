package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpListener implements ActionListener {

    final SearchDialog owner;

    HelpListener(SearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.panel.showHelp();
    }
}
