/*
 * Calls restart and then shutdown on the app context. If the config store is empty and the filter
 * manager still wants the prompt, a yes/no dialog asks whether to add a server. A ticked
 * don't-show-again box turns the prompt off and refreshes the main view, and Yes opens the
 * add-server dialog.
 */
package app.core;

import javax.swing.JOptionPane;

public class NoServerDialogTask implements Runnable
{
  private final AppContext window;

  private final BundleLoader settings;

  private final LocaleProperties messages;

  public NoServerDialogTask(AppContext window, BundleLoader settings, LocaleProperties messages)
  {
    this.window = window;
    this.settings = settings;
    this.messages = messages;
  }

  public void run()
  {
    window.restart();

    window.shutdown();

    if (window.getConfigStore().isEmpty() &&
        window.getFilterManager().isAskNoServer())
    {
      LabeledCheckBox showAgain = new LabeledCheckBox(
          messages.lookup("main.message.no_server"),
          messages.lookup("main.message.dont_show_again"));

      int result = JOptionPane.showConfirmDialog(
          window.getTabbedPane(), showAgain,
          messages.lookup("main.message.no_server_title"),
          JOptionPane.YES_NO_OPTION);

      // The box is read whichever button closed the dialog, so choosing No still records it.
      if (showAgain.isChecked())
      {
        window.getFilterManager().setAskNoServer(false);

        window.getFilterManager().refreshMain();
      }

      if (result == JOptionPane.YES_OPTION)
        ActionDialogs.showAddServer(window);
    }
  }
}
