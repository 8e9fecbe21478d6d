/*
 * Provides a dialog panel whose only button is Cancel, which also becomes the root pane's default
 * button once the panel is attached. Cancelling calls start() on the listener model, swallows any
 * throwable from it so the dialog still closes, sets buttonAlign to 1, then closes the dialog.
 */
package app.core;

import javax.swing.JButton;

public class CancelPanel extends DialogPanel {
    protected final JButton cancelButton;
    protected final ButtonSpec[] buttons;

    public CancelPanel(ListenerControl model) {
        super(model);

        CancelPanelCommandListener cmdListener = new CancelPanelCommandListener(this);
        this.cancelButton = createButton("button.cancel");
        this.cancelButton.setActionCommand("ca0");
        this.cancelButton.setDefaultCapable(false);
        this.cancelButton.addActionListener(cmdListener);

        addButtons(this.cancelButton);
        this.buttons = new ButtonSpec[] { createAction("button.cancel", this.cancelButton) };
    }

    protected ListenerControl getDialogModel() {
        return (ListenerControl) this.form;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Done here, not in the constructor, because getRootPane only returns a pane once the
        // panel sits in a window.
        getRootPane().setDefaultButton(this.cancelButton);
    }

    protected void cancel() {
        try {
            getDialogModel().start();
        } catch (Throwable cleanupError) {
        }
        this.buttonAlign = 1;
        closeDialog();
    }

    @Override
    protected ButtonSpec[] createActions() {
        // Returns the same array built in the constructor on every call.
        return this.buttons;
    }
}
