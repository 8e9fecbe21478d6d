package app.core;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public abstract class AbstractToolMenu extends ToolPanel
{
  /**
   * The primary action button.
   */
  protected final JButton primaryButton = createButton(getStartAction());

  /**
   * The secondary action button.
   */
  protected final JButton secondaryButton;

  /**
   * The tertiary action button.
   */
  protected final JButton tertiaryButton;

  public AbstractToolMenu(AppContext app, MnemonicAssigner reloader, TooltipMouseListener tml)
  {
    super(app, reloader, tml);

    addButton(primaryButton);

    secondaryButton = createButton(getSecondaryAction());

    addButton(secondaryButton);

    appendSeparator();

    tertiaryButton = createButton(getScheduleAction());

    addButton(tertiaryButton);

    appendSeparator();
  }

  protected abstract int getMenuType();

  @Override
  protected boolean accepts(DownloadItem item)
  {
    return (item.getPhase() == getMenuType());
  }

  public void buildMenu(MenuBuilder builder)
  {
    builder.add(createMenuItem(getStartAction()));

    builder.add(createMenuItem(getInterruptAction()));

    builder.add(createMenuItem(getRemoveAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getAddAction()));

    builder.add(createMenuItem(getScheduleAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getAddBatchAction()));

    builder.add(createMenuItem(getScheduleBatchAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getDeletionSettingsAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getPropertiesAction()));

    if (SystemUtils.isWindows() || SystemUtils.isMacOs())
    {
      builder.add(createMenuItem(getOpenAction()));
    }

    builder.addSeparator();

    // the popup form of the builder takes its own variant of the item
    if (builder.isPopup())
      builder.add((JMenuItem) getExpandAllPopupItem());
    else
      builder.add((JMenuItem) getExpandAllItem());

    builder.addSeparator();

    if (builder.isPopup())
      builder.add((JMenuItem) getSelectAllPopupItem());
    else
      builder.add((JMenuItem) getSelectAllItem());

    builder.addSeparator();

    builder.add(createMenuItem(getCopyAddressAction()));
  }

  public String getHint()
  {
    return null;
  }
}
