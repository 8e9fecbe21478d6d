/*
 * Presents the evaluation panel as a browsable page. It takes its title from the bundle, always
 * reports itself active and serves itself as the view. It opens the buy-license dialog when the
 * buy button fires the matching command.
 */
package app.core;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EvalDialog extends EvalPanel implements ActionListener, Browsable
{
  public EvalDialog(AppContext app)
  {
    super(app);

    buyButton.addActionListener(this);
  }

  public String getTitle()
  {
    return bundle.lookup("dialog.eval.label.title");
  }

  public boolean isActive()
  {
    return true;
  }

  public Component getView()
  {
    return this;
  }

  public BundleLoader getSettings()
  {
    return bundleFactory;
  }

  public NamedItemList[] getGroups()
  {
    return actions;
  }

  public void actionPerformed(ActionEvent event)
  {
    final String command = event.getActionCommand();

    if (command == "re0")
      ActionDialogs.showBuyLicense(app, this);
  }
}
