/*
 * Dialog panel around an ApplyablePage with OK and Cancel buttons that share one listener, and OK
 * becomes the root pane's default button. apply() pushes the form's values and closes with
 * buttonAlign 0, while confirm() closes with buttonAlign 1. A data error during apply keeps the
 * dialog open.
 */
package app.core;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * A dialog with OK and Cancel buttons.
 */
public class OkCancelDialog extends DialogPanel
{
  protected final JButton cancelButton;

  protected final JButton okButton;

  protected final ButtonSpec[] buttons;

  /**
   * Creates a new dialog.
   */
  public OkCancelDialog(ApplyablePage form)
  {
    super(form);

    OkCancelDialogCommandListener cl = new OkCancelDialogCommandListener(this);

    okButton = createButton("button.ok");
    okButton.setActionCommand("oc0");
    okButton.setDefaultCapable(true);
    okButton.addActionListener(cl);

    cancelButton = createButton("button.cancel");
    cancelButton.setActionCommand("cc1");
    cancelButton.setDefaultCapable(false);
    cancelButton.addActionListener(cl);

    addButtons(okButton, cancelButton);

    // Built once, so createActions returns the same array on every call.
    buttons = new ButtonSpec[]
        {
            createAction("button.ok", okButton),
            createAction("button.cancel", cancelButton)
        };
  }

  protected ApplyablePage getOptions()
  {
    return (ApplyablePage) form;
  }

  @Override
  public void addNotify()
  {
    // Set after super.addNotify, when the panel sits inside a root pane, so Enter triggers OK.
    super.addNotify();

    getRootPane().setDefaultButton(okButton);
  }

  protected void confirm()
  {
    buttonAlign = 1;
    closeDialog();
  }

  protected void apply()
  {
    try
    {
      // Ended in finally, so the busy state clears after success, after a data error and after any
      // other failure.
      ComponentUtil.beginBusy(this);

      getOptions().apply();

      buttonAlign = 0;
      closeDialog();
    }
    catch (DataException error)
    {
      // A cancellation keeps the dialog open silently; other data errors show their message with
      // any trailing dot stripped.
      if (!(error instanceof CancelledException))
      {
        Object[] args = {TextUtils.stripTrailingDot(error.getMessage())};

        JOptionPane.showMessageDialog(this,
                                      ComponentUtil.wrapMessage(bundleFactory.format(bundle.lookup("message.error"), args), this),
                                      bundle.lookup("message.invalid_data_title"), JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (Throwable t)
    {
      // other failures are ignored
    }
    finally
    {
      ComponentUtil.endBusy((Component) this);
    }
  }

  @Override
  protected ButtonSpec[] createActions()
  {
    return buttons;
  }
}
