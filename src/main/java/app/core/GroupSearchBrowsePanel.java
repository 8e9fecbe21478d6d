/*
 * Shows one NewsServer in three tabs, search, browse and update history, each built with this
 * panel as its owner so it can call back. refreshPanels relays a progress update from one tab's
 * results panel to the other two. Once the panel is made displayable, it queues a SearchFocusTask
 * on the event thread.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GroupSearchBrowsePanel extends JPanel implements Icons, Browsable {
  protected final AppContext context;
  protected final BundleLoader settings;
  protected final LocaleProperties bundle;
  protected final NewsServer group;
  protected final GroupSearchTab searchPanel;
  protected final GroupBrowseTab browsePanel;
  protected final GroupUpdatePanel historyPanel;

  public GroupSearchBrowsePanel(AppContext context, NewsServer group) {
    super(new BorderLayout(0, 0));
    this.context = context;
    this.group = group;
    settings = context.getBundles();
    // Loaded once here; getTitle reads its dialog title pattern from it.
    bundle = settings.getBundle("/bundles/zenrero");
    JTabbedPane pane = new JTabbedPane();
    add(pane, BorderLayout.CENTER);
    searchPanel = new GroupSearchTab(context, group, this);
    pane.addTab(searchPanel.getTitle(), searchPanel);
    browsePanel = new GroupBrowseTab(context, group, this);
    pane.addTab(browsePanel.getTitle(), browsePanel);
    historyPanel = new GroupUpdatePanel(context, group, this);
    pane.addTab(historyPanel.getTitle(), historyPanel);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    EventQueue.invokeLater(new SearchFocusTask(this));
  }

  public void refreshPanels(TaskProgress progress, SearchResultsPanel results) {
    refreshPanel(progress, results, searchPanel.getResultsPanel());
    refreshPanel(progress, results, browsePanel.getBrowser());
    refreshPanel(progress, results, historyPanel.getBrowser());
  }

  /**
   * Compares by reference: the panel passed as results is skipped, so only the other panels get
   * the progress.
   */
  private void refreshPanel(TaskProgress progress, SearchResultsPanel results, SearchResultsPanel panel) {
    if (panel != results) panel.updateItem(progress);
  }

  public Component getView() {
    return this;
  }

  public String getTitle() {
    // The group's toString text is the only argument for the dialog.group_search_browse.title
    // pattern.
    Object[] args = {group.toString()};
    return settings.format(bundle.lookup("dialog.group_search_browse.title"), args);
  }

  public boolean isActive() {
    return false;
  }

  public BundleLoader getSettings() {
    return settings;
  }

  public NamedItemList[] getGroups() {
    return null;
  }
}
