/*
 * Fills a JTextPane with the outcome of a ResultCallback. On success it clears the document and
 * appends each "label:value" string of the result list through BasePropertiesPanel.appendField; on
 * error it clears the document and inserts the owner's localized error message in the "value"
 * style. Both paths ignore BadLocationException.
 */
package app.core;

import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

class TextPaneCallback implements ResultCallback {
    final BasePropertiesPanel owner;
    private final JTextPane pane;

    public TextPaneCallback(BasePropertiesPanel owner, JTextPane textPane) {
        this.owner = owner;
        pane = textPane;
    }

    public void onResult(Object result) {
        StyledDocument doc = pane.getStyledDocument();
        ArrayList list = (ArrayList) result;
        int listLen = list.size();
        int textLen;
        int colonPos;
        String str;
        String label;
        String value;
        
        try {
            textLen = doc.getLength();
            if (textLen > 0) doc.remove(0, textLen);
            for (int i = 0; i < listLen; i++) {
                str = (String) list.get(i);
                textLen = str.length();
                colonPos = str.indexOf(':');
                // each line is "label:value"; the label keeps its colon
                if (colonPos > 0 && colonPos + 1 < textLen) {
                    label = str.substring(0, colonPos + 1);
                    value = str.substring(colonPos + 1);
                    BasePropertiesPanel.appendField(doc, label, value);
                }
            }
            // Moves the caret to the start so the pane shows the first field.
            pane.setCaretPosition(0);
        }
        catch (BadLocationException ex) {}
    }
    
    public void onError(Throwable error) {
        StyledDocument doc = pane.getStyledDocument();

        try {
            int textLen = doc.getLength();
            if (textLen > 0) doc.remove(0, textLen);
            doc.insertString(
                doc.getLength(),
                owner.messages.lookup("dialog.properties.message.error"),
                doc.getStyle("value")
            );
        }
        catch (BadLocationException ex) {}
    }

}
