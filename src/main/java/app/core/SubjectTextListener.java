package app.core;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that notifies its owner whenever text is inserted or removed.
 */
class SubjectTextListener implements DocumentListener {

    final FilterPanel owner;

    SubjectTextListener(FilterPanel owner) {

        this.owner = owner;
    }

    /**
     * Attribute changes leave the subject text as it was, so they need no update.
     */
    public void changedUpdate(DocumentEvent e) {

    }

    /**
     * Inserts and removes both change the text, so both update the emphasis.
     */
    public void insertUpdate(DocumentEvent e) {

        owner.updateSubjectEmphasis();
    }

    public void removeUpdate(DocumentEvent e) {

        owner.updateSubjectEmphasis();
    }
}
