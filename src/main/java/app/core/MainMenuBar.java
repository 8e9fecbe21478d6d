/*
 * Builds the main menu bar from localized bundle text and sends every item click through one
 * actionPerformed dispatcher keyed on action-command constants. Several items are built once and
 * only later inserted, relabelled, enabled or removed. The update methods decide this from the
 * selected article tab's feed and category. The tools menu is rebuilt from scratch on each update,
 * and the license flag, set at construction or through setLicensed, decides which license entry
 * leads it. Handlers open dialogs over the tabbed pane and refresh the affected menu state or tabs
 * once the dialog call returns.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MainMenuBar
        extends JMenuBar
        implements ActionListener, Displayable {

  /**
   * Source of every localized label; it is also passed to bundles.format for the labels that take
   * a parameter.
   */
  protected final LocaleProperties messages;
  protected final BundleLoader bundles;
  /**
   * actionPerformed compares commands by reference, so each item must be given one of these
   * constant instances, not an equal string built elsewhere.
   */
  private static final String CLK_FILE_EXIT = "fec14";
  private static final String CLK_FILE_UNPACK = "fu18";
  private static final String CLK_FILE_IMPORT_NZB = "fon19";
  private static final String CLK_SERVER_ADD = "sa10";
  private static final String CLK_SERVER_EDIT = "se11";
  private static final String CLK_SERVER_CONFIG = "sc12";
  private static final String CLK_SERVER_STATS = "ss13";
  private static final String CLK_NEWSGROUP_OPTIONS = "na4";
  private static final String CLK_NEWSGROUP_EDIT = "ne5";
  private static final String CLK_NEWSGROUP_CONFIG = "ns3";
  private static final String CLK_NEWSGROUP_SEARCH = "ns0";
  private static final String CLK_LICENSE = "lk9";
  private static final String CLK_LANGUAGE = "ol6";
  private static final String CLK_FILTER_LIST_DEFAULT = "odf15";
  private static final String CLK_FILTER_LIST_GROUP = "onf16";
  private static final String CLK_SETTINGS = "os7";
  private static final String CLK_TUTORIALS = "tc16";
  static final String CLK_ABOUT = "ac8";
  private static final String CLK_BETABINARIES = "bbn20";
  private static final String CLK_NEWARTICLES = "nat18";
  private static final String CLK_BINSEARCH = "bsi21";
  private static final String CLK_DOWNLOADS = "vd22";
  private static final String CLK_UNPACK = "vuf23";
  protected final AppContext app;
  /**
   * Taken from the filter manager; it supplies the initial tab visibility and the download
   * directory, and it notifies the tab visibility listener of property changes.
   */
  protected final Settings2 settings;
  /**
   * Disabled from construction until updateServerItems finds a selected feed.
   */
  protected final JMenuItem statsMenuItem;
  /**
   * Kept out of the server menu until a feed is selected; updateServerItems then relabels it and
   * inserts it at index 1, right after the add entry.
   */
  protected final JMenuItem editServerItem;
  protected final JMenuItem searchNewsgroupItem;
  protected final JMenuItem configNewsgroupItem;
  /**
   * Shown at index 1 of the newsgroup menu, after search, only while a feed and a category are
   * both selected.
   */
  protected final JMenuItem editNewsgroupItem;
  protected final JMenuItem licenseInfoItem;
  /**
   * Exactly one of the two license items leads the tools menu, picked by the licensed flag;
   * onLicense tells them apart by identity.
   */
  protected final JMenuItem buyLicenseItem;
  protected final JMenuItem filtersDefItem;
  protected final JMenuItem filtersNgItem;
  protected final JMenuItem languageItem;
  /**
   * Null on macOS, where no settings entry is built; updateToolsMenu skips it then.
   */
  protected final JMenuItem settingsItem;
  protected final JCheckBoxMenuItem downloadsTabItem;
  protected final JCheckBoxMenuItem unpackTabItem;
  protected final JMenu serverMenu;
  protected final JMenu newsgroupMenu;
  protected final JMenu articleMenu;
  protected final JMenu toolsMenu;
  protected final JMenu tabsMenu;
  /**
   * Result of checking the stored license key at construction; setLicensed can overwrite it later,
   * which also rebuilds the tools menu.
   */
  private boolean licensed;
  /**
   * One builder reused by every setArticles call and re-pointed at the article menu before each
   * handler runs.
   */
  private final MenuBuilder articleMenuState = new MenuBuilder();

  /**
   * Leaves the item alone when it already shows the requested state, so callers can pass a setting
   * value straight through.
   */
  static void setCheckedIfChanged(JCheckBoxMenuItem item, boolean checked) {
    if (item.isSelected() != checked) item.setSelected(checked);
  }

  public MainMenuBar(AppContext app) {
    super();
    licensed = false;
    this.app = app;
    bundles = app.getBundles();
    messages = bundles.getBundle("/bundles/zenrero");
    this.settings = app.getFilterManager();

    setBorderPainted(false);

    NzbTabbedPane tabs = app.getTabbedPane();
    // Top-level menu mnemonics come from the tab pane's assigner, while the items inside each menu
    // get theirs from the local assigner ma, fed through the spec list bl.
    MnemonicAssigner mnems = tabs.getActionMenus();
    ButtonSpec spec;
    MnemonicAssigner ma = new MnemonicAssigner();
    NamedItemList bl = new NamedItemList();

    JMenu menu = new JMenu(messages.lookup("main.menu.file.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.file"));

    JMenuItem item = new JMenuItem(messages.lookup("main.menu.file.nzb.name"));
    item.setActionCommand(CLK_FILE_IMPORT_NZB);
    item.addActionListener(this);
    menu.add(item);
    // Each spec pairs a bundle key prefix with its item; specs collect in bl until the batch below
    // hands them to ma.
    if ((spec = new ButtonSpec(messages, "main.menu.file.nzb", item)) != null) bl.add(spec);

    item = new JMenuItem(messages.lookup("main.menu.file.unpack.name"));
    item.setActionCommand(CLK_FILE_UNPACK);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.file.unpack", item)) != null) bl.add(spec);

    JMenuItem exitItem = new JMenuItem(messages.lookup("main.menu.file.exit.name"));
    exitItem.setActionCommand(CLK_FILE_EXIT);
    exitItem.addActionListener(this);
    // On macOS the exit item is built but is never added to the menu or the spec batch; the same
    // check later drops settings and about.
    if (!SystemUtils.isMacOs()) {
      menu.addSeparator();
      menu.add(exitItem);
      if ((spec = new ButtonSpec(messages, "main.menu.file.exit", exitItem)) != null) bl.add(spec);
    }

    if (menu.getItemCount() > 0) add(menu);
    // ma and bl are reused for every menu, so this add, assign, reset, detach sequence closes one
    // menu's batch before the next menu collects its specs.
    ma.addItem(bl);
    ma.assign();
    ma.reset();
    bl.detachAll();

    serverMenu = menu = new JMenu(messages.lookup("main.menu.server.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.server"));
    add(menu);

    item = new JMenuItem(messages.lookup("main.menu.server.add.name"));
    item.setActionCommand(CLK_SERVER_ADD);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.server.add", item)) != null) bl.add(spec);

    // inserted into the menu later, once a server is selected
    item = new JMenuItem(messages.lookup("main.menu.server.edit.name"));
    item.setActionCommand(CLK_SERVER_EDIT);
    item.addActionListener(this);
    // The edit item's spec joins the batch even though the item is not in the menu yet.
    if ((spec = new ButtonSpec(messages, "main.menu.server.edit", item)) != null) bl.add(spec);
    bl.addFirst(new ButtonSpec("{0}"));
    editServerItem = item;

    item = new JMenuItem(messages.lookup("main.menu.server.config.name"));
    item.setActionCommand(CLK_SERVER_CONFIG);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.server.config", item)) != null) bl.add(spec);

    menu.addSeparator();
    item = new JMenuItem(messages.lookup("main.menu.server.stats.name"));
    item.setActionCommand(CLK_SERVER_STATS);
    item.addActionListener(this);
    item.setEnabled(false);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.server.stats", item)) != null) bl.add(spec);
    statsMenuItem = item;

    ma.addItem(bl);
    ma.assign();
    ma.reset();
    bl.detachAll();

    newsgroupMenu = menu = new JMenu(messages.lookup("main.menu.newsgroup.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.newsgroup"));
    add(menu);

    item = new JMenuItem(messages.lookup("main.menu.newsgroup.search.name"));
    item.setActionCommand(CLK_NEWSGROUP_SEARCH);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.newsgroup.search", item)) != null) bl.add(spec);
    searchNewsgroupItem = item;

    // inserted into the menu later, once a newsgroup is selected
    item = new JMenuItem(messages.lookup("main.menu.newsgroup.edit.name"));
    item.setActionCommand(CLK_NEWSGROUP_EDIT);
    item.addActionListener(this);
    if ((spec = new ButtonSpec(messages, "main.menu.newsgroup.edit", item)) != null) bl.add(spec);
    bl.addFirst(new ButtonSpec("{0}"));
    editNewsgroupItem = item;

    item = new JMenuItem(messages.lookup("main.menu.newsgroup.config.name"));
    item.setActionCommand(CLK_NEWSGROUP_CONFIG);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.newsgroup.config", item)) != null) bl.add(spec);
    configNewsgroupItem = item;

    ma.addItem(bl);
    ma.assign();
    ma.reset();
    bl.detachAll();

    // Left empty here; setArticles fills it or disables its entries.
    articleMenu = menu = new JMenu(messages.lookup("main.menu.article.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.article"));
    add(menu);

    toolsMenu = menu = new JMenu(messages.lookup("main.menu.tools.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.tools"));
    add(menu);

    // Any CodedException from verify leaves licensed false; only a normal return counts as
    // licensed.
    LicenseKey lic = app.getUiState().getLicenseKey();
    try {
      LicenseVerifier.verify(lic);
      licensed = true;
    } catch (CodedException exc) {
      licensed = false;
    }

    item = new JMenuItem(messages.lookup("main.menu.tools.buy_license.name"));
    item.setActionCommand(CLK_LICENSE);
    item.addActionListener(this);
    // Both license items are built and batched, but only the one matching licensed is added; both
    // use the CLK_LICENSE command.
    if (!licensed) menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.tools.buy_license", item)) != null) bl.add(spec);
    buyLicenseItem = item;

    item = new JMenuItem(messages.lookup("main.menu.tools.license_info.name"));
    item.setActionCommand(CLK_LICENSE);
    item.addActionListener(this);
    if (licensed) menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.tools.license_info", item)) != null) bl.add(spec);
    licenseInfoItem = item;

    menu.addSeparator();
    item = new JMenuItem(messages.lookup("main.menu.tools.filters_def.name"));
    item.setActionCommand(CLK_FILTER_LIST_DEFAULT);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.tools.filters_def", item)) != null) bl.add(spec);
    filtersDefItem = item;

    // added to the tools menu by updateToolsMenu when a newsgroup is selected
    item = new JMenuItem(messages.lookup("main.menu.tools.filters_ng.name"));
    item.setActionCommand(CLK_FILTER_LIST_GROUP);
    item.addActionListener(this);
    if ((spec = new ButtonSpec(messages, "main.menu.tools.filters_def", item)) != null) bl.add(spec);
    bl.addFirst(new ButtonSpec("{0}"));
    filtersNgItem = item;

    menu.addSeparator();
    item = new JMenuItem(messages.lookup("main.menu.tools.language.name"));
    item.setActionCommand(CLK_LANGUAGE);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.tools.language", item)) != null) bl.add(spec);
    languageItem = item;

    if (!SystemUtils.isMacOs()) {
      item = new JMenuItem(messages.lookup("main.menu.tools.settings.name"));
      item.setActionCommand(CLK_SETTINGS);
      item.addActionListener(this);
      menu.add(item);
      if ((spec = new ButtonSpec(messages, "main.menu.tools.settings", item)) != null) bl.add(spec);
      settingsItem = item;
    } else {
      settingsItem = null;
    }

    ma.addItem(bl);
    ma.assign();
    ma.reset();
    bl.detachAll();

    tabsMenu = menu = new JMenu(messages.lookup("main.menu.tabs.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.tabs"));
    add(menu);

    item = new JMenuItem(messages.lookup("main.menu.tabs.new_articles.name"));
    item.setActionCommand(CLK_NEWARTICLES);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.tabs.new_articles", item)) != null) bl.add(spec);

    JMenu submenu = new JMenu(messages.lookup("main.menu.tabs.new_search.name"));
    menu.add(submenu);
    if ((spec = new ButtonSpec(messages, "main.menu.tabs.new_search", submenu)) != null) bl.add(spec);

    // Entries of the new-search submenu use fixed text instead of bundle keys and get no mnemonic
    // spec.
    item = new JMenuItem("beta.binaries.nl");
    item.setActionCommand(CLK_BETABINARIES);
    item.addActionListener(this);
    submenu.add(item);

    item = new JMenuItem("binsearch.info");
    item.setActionCommand(CLK_BINSEARCH);
    item.addActionListener(this);
    submenu.add(item);

    menu.addSeparator();

    submenu = new JMenu(messages.lookup("main.menu.tabs.view.name"));
    menu.add(submenu);
    if ((spec = new ButtonSpec(messages, "main.menu.tabs.view", submenu)) != null) bl.add(spec);

    // Check states start from the saved tab visibility settings; neither check item is added to
    // the spec batch.
    JCheckBoxMenuItem cbitem = new JCheckBoxMenuItem(
            messages.lookup("main.downloads.label.tab_title"),
            settings.isShowDownloadsTab());
    cbitem.setActionCommand(CLK_DOWNLOADS);
    cbitem.addActionListener(this);
    submenu.add(cbitem);
    downloadsTabItem = cbitem;

    cbitem = new JCheckBoxMenuItem(
            messages.lookup("main.unpack.label.tab_title"),
            settings.isShowUnpackTab());
    cbitem.setActionCommand(CLK_UNPACK);
    cbitem.addActionListener(this);
    submenu.add(cbitem);
    unpackTabItem = cbitem;

    // No batch is flushed after the tabs menu, so its specs go through the assigner together with
    // the help menu's in the final cycle below.
    menu = new JMenu(messages.lookup("main.menu.help.name"));
    menu.setMnemonic(mnems.getMnemonic("main.menu.help"));
    add(menu);

    item = new JMenuItem(messages.lookup("main.menu.help.tutorials.name"));
    item.setActionCommand(CLK_TUTORIALS);
    item.addActionListener(this);
    menu.add(item);
    if ((spec = new ButtonSpec(messages, "main.menu.help.tutorials", item)) != null) bl.add(spec);

    if (!SystemUtils.isMacOs()) {
      menu.addSeparator();
      item = new JMenuItem(messages.lookup("main.menu.help.about.name"));
      item.setActionCommand(CLK_ABOUT);
      item.addActionListener(this);
      menu.add(item);
      if ((spec = new ButtonSpec(messages, "main.menu.help.about", item)) != null) bl.add(spec);
    }

    ma.addItem(bl);
    ma.assign();
    ma.reset();
    bl.detachAll();
    // Registered last, once the tab check items exist, because the listener is given this menu
    // bar.
    settings.addPropertyChangeListener(new TabVisibilityListener(this));
  }

  /**
   * Lighter refresh that leaves the server menu alone; updateAll adds updateServerItems for when
   * the selected feed may have changed.
   */
  public void updateEnablement() {
    updateNewsgroupItems();
    updateToolsMenu();
  }

  public void updateAll() {
    updateServerItems();
    updateNewsgroupItems();
    updateToolsMenu();
  }

  /**
   * With a selected feed, the edit entry's label pattern is formatted with the feed's toString; a
   * feed printing as Feed A gives the label with Feed A filled in. The entry is inserted after the
   * add entry if getParent is null, meaning it is not in the menu yet. Without a tab or feed the
   * entry is removed and stats is disabled.
   */
  public void updateServerItems() {
    boolean hasServer;
    NzbTabbedPane tabs;
    ArticleTabPanel tab;
    NewsServer feed;
    Object params[];

    tabs = app.getTabbedPane();
    tab = tabs.getSelectedNzbTab();
    feed = tab != null ? tab.getSelectedFeed() : null;
    hasServer = feed != null;

    if (hasServer) {
      params = new Object[1];
      params[0] = feed.toString();
      editServerItem.setText(bundles.format(messages, "main.menu.server.edit.name", params));
      if (editServerItem.getParent() == null)
        serverMenu.insert(editServerItem, 1);
    } else if (editServerItem.getParent() != null) {
      serverMenu.remove(editServerItem);
    }

    statsMenuItem.setEnabled(hasServer);
  }

  /**
   * Search and config depend on the feed alone; the edit entry needs both a feed and a category,
   * so a category without a feed still hides it.
   */
  public void updateNewsgroupItems() {
    boolean hasServer, showEditNewsgroup;
    NzbTabbedPane tabs;
    ArticleTabPanel tab;
    Newsgroup grp;
    Object params[];

    tabs = app.getTabbedPane();
    tab = tabs.getSelectedNzbTab();
    hasServer = tab != null && tab.getSelectedFeed() != null;
    grp = tab != null ? tab.getSelectedCategory() : null;

    showEditNewsgroup = hasServer && grp != null;

    configNewsgroupItem.setEnabled(hasServer);
    searchNewsgroupItem.setEnabled(hasServer);

    if (showEditNewsgroup) {
      params = new Object[1];
      params[0] = grp.getName();
      editNewsgroupItem.setText(bundles.format(messages, "main.menu.newsgroup.edit.name", params));
      // The parent check keeps an entry that is already shown from being inserted again; the label
      // text is refreshed either way.
      if (editNewsgroupItem.getParent() == null)
        newsgroupMenu.insert(editNewsgroupItem, 1);
    } else if (editNewsgroupItem.getParent() != null) {
      newsgroupMenu.remove(editNewsgroupItem);
    }
  }

  /**
   * Rebuilds in a fixed order. When licensed, with a tab, feed and group G selected, the result is
   * license info, separator, default filters, filters for G, separator, language, then settings
   * off macOS. With no tab, the filter block and its separator are skipped.
   */
  public void updateToolsMenu() {
    NzbTabbedPane tabs;
    ArticleTabPanel tab;
    boolean hasServer;
    Newsgroup grp;
    Object params[];

    // Rebuilding from scratch keeps the license item at index 0, which onLicense relies on.
    toolsMenu.removeAll();
    if (licensed)
      toolsMenu.add(licenseInfoItem);
    else
      toolsMenu.add(buyLicenseItem);
    toolsMenu.addSeparator();

    tabs = app.getTabbedPane();
    tab = tabs.getSelectedNzbTab();
    if (tab != null) {
      toolsMenu.add(filtersDefItem);
      hasServer = tab.getSelectedFeed() != null;
      grp = tab.getSelectedCategory();
      if (hasServer && grp != null) {
        params = new Object[1];
        params[0] = grp.getName();
        filtersNgItem.setText(bundles.format(messages, "main.menu.tools.filters_ng.name", params));
        toolsMenu.add(filtersNgItem);
      }
      toolsMenu.addSeparator();
    }

    toolsMenu.add(languageItem);
    if (settingsItem != null)
      toolsMenu.add(settingsItem);
  }

  /**
   * A handler gets the shared builder bound to the emptied article menu and fills it; a null
   * handler keeps the existing entries but disables every one.
   */
  public void setArticles(MenuBuilderHandler handler) {
    MenuBuilder b;
    JMenuItem entry;
    int i;

    if (handler != null) {
      b = articleMenuState;
      b.setMenu(articleMenu);
      articleMenu.removeAll();
      handler.handle(b);
    } else {
      for (i = articleMenu.getItemCount() - 1; i >= 0; i--) {
        entry = articleMenu.getItem(i);
        // JMenu.getItem returns null for separators, hence the null check.
        if (entry != null) entry.setEnabled(false);
      }
    }
  }

  /**
   * The rebuild swaps which license entry leads the tools menu, so onLicense opens the matching
   * dialog next time.
   */
  public void setLicensed(boolean licensed) {
    this.licensed = licensed;
    updateToolsMenu();
  }

  /**
   * newArticleTab yields the server to configure, or null, in which case nothing is shown. Default
   * groups are cleared before the panel opens, and the article selection is refreshed after the
   * dialog call returns, whatever the outcome.
   */
  protected void onNewsgroupConfig() {
    NzbTabbedPane tabs = app.getTabbedPane();
    NewsServer server = tabs.newArticleTab();
    if (server == null) return;
    server.clearDefaultGroups();
    GroupConfigPanel panel = new GroupConfigPanel(app, server);
    FilterDialog dlg = new FilterDialog(panel);
    dlg.showDialog3(tabs, true);
    app.getTabbedPane().updateArticleSelection();
  }

  protected void onNewsgroupSearch() {
    NzbTabbedPane tabs = app.getTabbedPane();
    NewsServer feed = tabs.newArticleTab();
    ActionDialogs.showNewsgroupSearch(app, feed);
  }

  /**
   * Anything other than APPROVE_OPTION cancels, and an empty selection opens nothing; the chosen
   * files go to openNzbFiles with the flag true.
   */
  private void onUnpack() {
    DirectoryChooser chooser = new DirectoryChooser(app);
    if (chooser.showOpenDialog(app.getTabbedPane().getRootPane()) !=
            JFileChooser.APPROVE_OPTION) return;

    File[] selected = chooser.getSelectedFiles();
    if (selected.length > 0)
      app.getTabbedPane().openNzbFiles(selected, true);
  }

  /**
   * Same chooser flow as onUnpack, but the chosen files are handed to openDroppedFiles.
   */
  private void onImportNzb() {
    NzbFileChooser importer = new NzbFileChooser(app);
    if (importer.showOpenDialog(app.getTabbedPane().getRootPane()) !=
            JFileChooser.APPROVE_OPTION) return;

    File[] selection = importer.getSelectedFiles();
    if (selection.length > 0)
      app.getTabbedPane().openDroppedFiles(selection);
  }

  protected void onAddServer() {
    ActionDialogs.showAddServer(app);
  }

  /**
   * Only a result of 0 refreshes the server items, rebuilding the edit label from the server's
   * current toString.
   */
  protected void onEditServer() {
    NzbTabbedPane tabs;
    NewsServer server;

    tabs = app.getTabbedPane();
    if ((server = tabs.newArticleTab()) != null) {
      ServerEditDialog dlg = new ServerEditDialog(app, server);
      ComponentDialog wnd = new ComponentDialog(dlg);
      wnd.showDialog(app.getTabbedPane());
      if (wnd.getResult() == 0) {
        updateServerItems();
      }
    }
  }

  /**
   * Server items are refreshed after the dialog whatever its result. If a server was added, the
   * first one is selected in the current tab's header options; nothing is selected when no tab is
   * open.
   */
  protected void onConfigServer() {
    NewsServer server;
    ServerCreator creator;
    FilterDialog dialog;
    ArticleTabPanel nzbTab;

    creator = new ServerCreator(app);
    dialog = new FilterDialog(creator);
    dialog.showDialog3(app.getTabbedPane(), true);
    updateServerItems();

    if ((server = creator.getFirstAdded()) != null) {
      if ((nzbTab = app.getTabbedPane().getSelectedNzbTab()) != null) {
        nzbTab.getHeaderOptions().setSelectedItem(server);
      }
    }
  }

  /**
   * Clears the server's default groups before the group add panel opens, then refreshes the
   * article selection only on result 0.
   */
  protected void onServerOptions() {
    NzbTabbedPane tabs;
    NewsServer server;

    tabs = app.getTabbedPane();
    if ((server = tabs.newArticleTab()) != null) {
      server.clearDefaultGroups();
      GroupAddPanel panel = new GroupAddPanel(app, server);
      ComponentDialog dialog = new ComponentDialog(panel);
      dialog.showDialog(app.getTabbedPane());
      if (dialog.getResult() == 0) {
        app.getTabbedPane().updateArticleSelection();
      }
    }
  }

  protected void onEditNewsgroup() {
    NzbTabbedPane tabs;
    Newsgroup grp;

    tabs = app.getTabbedPane();
    // Acts on the tab pane's current job and does nothing when there is none.
    if ((grp = tabs.getCurrentJob()) != null) {
      ActionDialogs.showEditNewsgroup(app, grp, tabs);
    }
  }

  public void onSettings() {
    NzbTabbedPane tabs;
    SettingsPage panel;
    ComponentDialog dialog;
    List grps;
    Newsgroup grp;
    Iterator iter;
    Article[] views = null;
    int[] rangeSizes = null;
    String[] fontNames = null;
    int i, j;
    Settings2 rules = null;
    String dir = null;

    tabs = app.getTabbedPane();
    grps = app.getTabbedPane().getAllJobs();

    // remember each group's view settings so they can be reapplied after the dialog
    if (grps.size() > 0) {
      // The arrays are filled in the list's iteration order and read back in the same order, so
      // the group list must stay unchanged while the dialog is open. With three groups, both loops
      // run i from 0 to 2 and the asserts check that i ends at 3.
      j = grps.size();
      views = new Article[j];
      rangeSizes = new int[j];
      fontNames = new String[j];
      i = 0;
      for (iter = grps.iterator(); iter.hasNext(); ) {
        grp = (Newsgroup) iter.next();
        views[i] = grp.getGroupView();
        rangeSizes[i] = grp.getRangeSize();
        fontNames[i] = grp.getFontName();
        i++;
      }
      assert i == j : i + " " + j;
    }

    rules = app.getFilterManager();
    // The download directory is read before the dialog and compared with a null-safe check
    // afterwards, so a change refreshes all tabs even when the result is not 0.
    dir = rules.getDownloadDir();
    panel = new SettingsPage(app);
    dialog = new ComponentDialog(panel);
    dialog.showDialog(getRootPane());
    if (dialog.getResult() == 0) {
      if (grps.size() > 0) {
        i = 0;
        for (iter = grps.iterator(); iter.hasNext(); ) {
          grp = (Newsgroup) iter.next();
          tabs.onJobUpdated(grp, views[i], rangeSizes[i], fontNames[i]);
          i++;
        }
        assert i == grps.size() : i + " " + grps.size();
      }

      // The restart notice appears only when the panel reports changes; its text is wrapped
      // against this menu bar before display.
      if (panel.hasChanges()) {
        String app = messages.lookup("dialog.settings.message.restart");
        JOptionPane.showMessageDialog(
                this.getRootPane(),
                ComponentUtil.wrapMessage(app, this),
                messages.lookup("dialog.shared.message.restart_title"),
                JOptionPane.INFORMATION_MESSAGE);
      }
    }

    if (!TextUtils.equalsNullSafe(dir, rules.getDownloadDir())) {
      tabs.refreshAll();
    }
  }

  protected void onLanguage() {
    LanguageSettingsPanel panel;
    ComponentDialog dialog;

    panel = new LanguageSettingsPanel(app);
    dialog = new ComponentDialog(panel);
    dialog.showDialog(getRootPane());
    // The restart notice needs both a result of 0 and reported changes.
    if (dialog.getResult() == 0 && panel.hasChanges()) {
      String app = messages.lookup("dialog.lang.message.restart");
      JOptionPane.showMessageDialog(
              this.getRootPane(),
              ComponentUtil.wrapMessage(app, this),
              messages.lookup("dialog.shared.message.restart_title"),
              JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * A null group opens the default filter list and a non-null one opens that group's list; nothing
   * opens without a selected article tab.
   */
  protected void onEditFilters(Newsgroup grp) {
    NzbTabbedPane tabs = app.getTabbedPane();
    ArticleTabPanel nzbTab = tabs.getSelectedNzbTab();
    if (nzbTab != null) {
      FilterListPage panel = new FilterListPage(app, nzbTab, grp);
      FilterDialog dialog = new FilterDialog(panel);
      dialog.showDialog3(getRootPane(), true);
    }
  }

  protected void onLicense() {
    NzbTabbedPane tabs = app.getTabbedPane();

    // the first tools entry tells whether the license is currently valid
    if (toolsMenu.getItem(0) == licenseInfoItem) {
      // Licensed users get the license details dialog; everyone else gets the buy flow.
      ToolsLicenseDialog dlg = new ToolsLicenseDialog(app);
      FilterDialog wrapper = new FilterDialog(dlg);
      wrapper.show(tabs);
    } else {
      ActionDialogs.showBuyLicense(app, tabs);
    }
  }

  public void onAbout() {
    AboutDialog dialog = new AboutDialog(app);
    FilterDialog wrapper = new FilterDialog(dialog);
    wrapper.show(app.getTabbedPane());
  }

  public void onExit() {
    // Ends the JVM with status 0 only when isShuttingDown returns true; otherwise the click has no
    // effect here.
    if (app.isShuttingDown()) {
      System.exit(0);
    }
  }

  public void actionPerformed(ActionEvent event) {
    // A command matching no constant is ignored. Server stats is handled inline and needs a server
    // from newArticleTab, and the group filter entry needs a current job.
    String clkType = event.getActionCommand();
    if (clkType == CLK_FILE_EXIT) {
      onExit();
    } else if (clkType == CLK_FILE_UNPACK) {
      onUnpack();
    } else if (clkType == CLK_FILE_IMPORT_NZB) {
      onImportNzb();
    } else if (clkType == CLK_SERVER_ADD) {
      onAddServer();
    } else if (clkType == CLK_SERVER_EDIT) {
      onEditServer();
    } else if (clkType == CLK_SERVER_CONFIG) {
      onConfigServer();
    } else if (clkType == CLK_SERVER_STATS) {
      NzbTabbedPane tabs = app.getTabbedPane();
      NewsServer server = tabs.newArticleTab();
      if (server != null) {
        ServerStatsDialog dialog = new ServerStatsDialog(app, server);
        FilterDialog wrapper = new FilterDialog(dialog);
        wrapper.show(tabs);
      }
    } else if (clkType == CLK_NEWSGROUP_OPTIONS) {
      onServerOptions();
    } else if (clkType == CLK_NEWSGROUP_EDIT) {
      onEditNewsgroup();
    } else if (clkType == CLK_NEWSGROUP_CONFIG) {
      onNewsgroupConfig();
    } else if (clkType == CLK_NEWSGROUP_SEARCH) {
      onNewsgroupSearch();
    } else if (clkType == CLK_LICENSE) {
      onLicense();
    } else if (clkType == CLK_LANGUAGE) {
      onLanguage();
    } else if (clkType == CLK_FILTER_LIST_DEFAULT) {
      onEditFilters(null);
    } else if (clkType == CLK_FILTER_LIST_GROUP) {
      Newsgroup ng = app.getTabbedPane().getCurrentJob();
      if (ng != null) onEditFilters(ng);
    } else if (clkType == CLK_SETTINGS) {
      onSettings();
    } else if (clkType == CLK_ABOUT) {
      onAbout();
    } else if (clkType == CLK_TUTORIALS) {
      app.registerListener("http://app-vendor.example/tutorials.html", null);
    } else if (clkType == CLK_NEWARTICLES) {
      app.getTabbedPane().applyNewsgroupToArticles();
    } else if (clkType == CLK_BETABINARIES) {
      app.getTabbedPane().newWebSearchTab();
    } else if (clkType == CLK_BINSEARCH) {
      app.getTabbedPane().newBinSearchTab();
    } else if (clkType == CLK_DOWNLOADS) {
      // The event source is the check item itself, so its new selected state sets tab visibility
      // directly.
      JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) event.getSource();
      app.getTabbedPane().setDownloadsVisible(cbItem.isSelected());
    } else if (clkType == CLK_UNPACK) {
      JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) event.getSource();
      app.getTabbedPane().setUnpackVisible(cbItem.isSelected());
    }
  }
}
