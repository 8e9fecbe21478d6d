/*
 * Finishes an operation started from a SourceSelectionPanel: both outcomes reset its lastIndex to
 * -1 and refresh its buttons, and a failure first shows a localized error dialog.
 */
package app.core;

import javax.swing.JOptionPane;

class ErrorDialogCallback implements ResultCallback
{
    final SourceSelectionPanel app;

    ErrorDialogCallback(SourceSelectionPanel app)
    {
        this.app = app;
    }

    @Override
    public void onResult(Object aggr)
    {
        app.lastIndex = -1;
        app.updateButtons();
    }

    @Override
    public void onError(Throwable e)
    {
        // The message goes into slot 0 of the panel's shared argument array. The dialog is modal,
        // so the reset below runs only after it is dismissed.
        Object[] o = app.slots;
        o[0] = e.getMessage();
        JOptionPane.showMessageDialog(app.getRootPane(),
                app.bundleSource.format(app.bundle.lookup("main.message.err"), o),
                app.bundle.lookup("main.message.server_err"),
                JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
        app.lastIndex = -1;
        app.updateButtons();
    }
}
