/*
 * Makes a dialog panel whose only button closes it. init labels the close button from a locale
 * bundle and stores it as the first button spec. show builds the dialog non-modally and displays
 * it.
 */
package app.core;

import java.awt.Component;

import javax.swing.JDialog;

public class FilterDialog extends CloseDialogPanel {
    

    public FilterDialog(Browsable app) {
        super(app);
    }


    public void init(LocaleProperties bundle, String prefix) {
        closeButton.setText(bundle.lookup(prefix + ".name"));
        buttons[0] = new ButtonSpec(bundle, prefix, closeButton);
    }



    public void show(Component pane) {
        showDialog3(pane, false);
    }



    public void showDialog3(Component pane, boolean modalOnly) {
        JDialog dialog = showDialog(pane, modalOnly);
        // The listener is attached before setVisible because a modal dialog's setVisible(true)
        // blocks until the dialog is closed.
        dialog.addWindowListener(new WindowCloseHandler(this));
        dialog.setVisible(true);
    }

}
