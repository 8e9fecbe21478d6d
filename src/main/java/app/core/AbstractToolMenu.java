/*
 * Builds the toolbar and menu for one kind of article. Subclasses supply a phase number, and only
 * articles with that phase match. The constructor fills the toolbar with three buttons, and handle
 * fills a given builder with grouped action items.
 */
package app.core;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public abstract class AbstractToolMenu extends ToolPanel
{
  /**
   * The primary action button.
   */
  protected final JButton primaryButton = createButton(getDownloadAction());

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

    // The primary button comes from its field initializer, which runs after super returns and
    // before this line, so it already exists here. Buttons appear in the order they are added.
    addToToolbar(primaryButton);

    secondaryButton = createButton(getDownloadAllAction());

    addToToolbar(secondaryButton);

    appendSeparator();

    tertiaryButton = createButton(getDeleteAction());

    addToToolbar(tertiaryButton);

    appendSeparator();
  }

  /**
   * The phase value this menu stands for; hasMatchingArticle accepts an article only when its
   * phase equals it.
   */
  protected abstract int getMenuType();

  @Override
  protected boolean hasMatchingArticle(ArticleStatus item)
  {
    return (item.getPhase() == getMenuType());
  }

  public void handle(MenuBuilder builder)
  {
    builder.add(createMenuItem(getDownloadAction()));

    builder.add(createMenuItem(getDownloadFirstAction()));

    builder.add(createMenuItem(getDownloadToAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getDiscardAction()));

    builder.add(createMenuItem(getDeleteAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getMarkAction()));

    builder.add(createMenuItem(getUnmarkAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getCancelAction()));

    builder.addSeparator();

    builder.add(createMenuItem(getPropertiesAction()));

    // The open-file item is added only on Windows or macOS; on other systems the properties item
    // is followed directly by the separator.
    if (SystemUtils.isWindows() || SystemUtils.isMacOs())
    {
      builder.add(createMenuItem(getOpenFileAction()));
    }

    builder.addSeparator();

    // the popup form of the builder takes its own variant of the item
    if (builder.isPopup())
      builder.add((JMenuItem) getEncodingMenu(true));
    else
      builder.add((JMenuItem) getEncodingMenu(false));

    builder.addSeparator();

    // As with the encoding menu, the popup flag picks which variant of the select-all item is
    // added.
    if (builder.isPopup())
      builder.add((JMenuItem) getSelectAllItem(true));
    else
      builder.add((JMenuItem) getSelectAllItem(false));

    builder.addSeparator();

    builder.add(createMenuItem(getCopyAction()));
  }

  public String getHint()
  {
    return null;
  }
}
