package app.core;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that notifies its owner whenever text is inserted or removed.
 */
class ChangeListener2 implements DocumentListener {

    final FilterPanel owner;

    ChangeListener2(FilterPanel owner) {

        this.owner = owner;
    }

    public void changedUpdate(DocumentEvent e) {

    }

    public void insertUpdate(DocumentEvent e) {

        owner.updateSubjectEmphasis();
    }

    public void removeUpdate(DocumentEvent e) {

        owner.updateSubjectEmphasis();
    }
}
