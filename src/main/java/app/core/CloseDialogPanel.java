package app.core;

import javax.swing.JButton;

/** Dialog panel with a close button. */
public class CloseDialogPanel extends DialogPanel {
    /** Buttons used.
      * @see JRootPane.setDefaultButton */
    protected final JButton closeButton;

    /** Actions (buttons) this panel wants to display. */
    protected final ButtonSpec[] buttons;

    /** Creates a new CloseDialogPanel. */
    public CloseDialogPanel(Browsable c) {
        super(c);

        // Create buttons.
        CommandListener l = new CommandListener(this);
        this.closeButton = createButton("button.close");
        this.closeButton.setActionCommand("ca0");
        this.closeButton.setDefaultCapable(true);
        this.closeButton.addActionListener(l);

        // Add buttons to pane.
        if (SystemUtils.isMacOs())
            removeButtonPanel();
        else
            addButtons(this.closeButton);

        // Link actions with buttons.
        this.buttons = new ButtonSpec[] {
            this.createAction("button.close", this.closeButton),
        };
    }

    /** Sets the default button when added to a container. */
    @Override
    public void addNotify() {
        super.addNotify();
        getRootPane().setDefaultButton(this.closeButton);
    }

    /** Invoked when close-button pushed. */
    protected void onClose() { closeDialog(); }

    /** Returns all actions that this panel wants to add to the dialog. */
    @Override
    protected ButtonSpec[] createActions() { return this.buttons; }
}
