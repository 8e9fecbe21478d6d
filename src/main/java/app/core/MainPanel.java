/*
 * Builds the main window body: a tab container in the center, a status bar at the bottom with a
 * status text and a rate area, and a separator at the top except on macOS. The constructor first
 * creates the button specs and puts them into six lists. A spec made once is reused by name in
 * later lists, so several lists share the same object. Every list is registered with one
 * MnemonicAssigner before any tab is built, and each tab is given that assigner. Each tab is a
 * TabContent stored as the user object of its TabData, so index lookups go through the tab model.
 * The panel listens to every tab's property changes to refresh its icon. Showing or closing the
 * downloads, unpack and search tabs keeps the matching flags in the settings object in step.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.CompoundBorder;

import org.netbeans.swing.tabcontrol.TabData;
import org.netbeans.swing.tabcontrol.TabbedContainer;

public class MainPanel extends JPanel implements PropertyChangeListener, Icons, TextSink, UiConstants {

    protected final AppContext app;
    protected final BundleLoader bundles;
    protected final LocaleProperties bundle;
    protected final Settings2 settings;
    protected final JLabel statusLabel;
    protected final JLabel rateLabel;
    protected final TabbedContainer tabs;
    protected final JPanel southPanel;
    protected final DownloadsPanel downloadsTab;
    protected final UnpackPanel unpackTab;
    protected final TooltipMouseListener tabHandler;
    /**
     * Scratch array for message formatting; the constructor fills only slot 0.
     */
    protected final Object[] formatArgs = new Object[8];
    protected final MnemonicAssigner actionMenus;
    /**
     * These per-kind counters only ever increase, so tab-title numbers are not reused after a tab
     * is closed.
     */
    private int articleTabCount = 0;
    private int webSearchTabCount = 0;
    private int binSearchTabCount = 0;

    public MainPanel(AppContext app, IniConfig config) {
        super(new BorderLayout(0, 3));
        this.app = app;
        this.bundles = app.getBundles();
        this.bundle = bundles.getBundle("/bundles/zenrero");
        // The tab visibility flags read and written throughout this class live in this object.
        this.settings = app.getFilterManager();

        this.tabHandler = new TooltipMouseListener(this);

        NamedItemList allSpecs = new NamedItemList();

        allSpecs.add(new ButtonSpec(bundle, "main.menu.file"));
        allSpecs.add(new ButtonSpec(bundle, "main.menu.server"));
        allSpecs.add(new ButtonSpec(bundle, "main.menu.newsgroup"));
        allSpecs.add(new ButtonSpec(bundle, "main.menu.article"));
        allSpecs.add(new ButtonSpec(bundle, "main.menu.tools"));
        allSpecs.add(new ButtonSpec(bundle, "main.menu.tabs"));
        allSpecs.add(new ButtonSpec(bundle, "main.menu.help"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.go"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.stop"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.header_options"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.search"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.download"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.download_all"));
        allSpecs.add(new ButtonSpec(bundle, "main.action.delete"));


        // Entries found by name are the same objects held in allSpecs. cancel, remove and
        // remove_all are new here and are later shared by the download and queue lists.
        NamedItemList menuSpecs = new NamedItemList();

        menuSpecs.add(allSpecs.findByName("main.menu.file"));
        menuSpecs.add(allSpecs.findByName("main.menu.server"));
        menuSpecs.add(allSpecs.findByName("main.menu.newsgroup"));
        menuSpecs.add(allSpecs.findByName("main.menu.article"));
        menuSpecs.add(allSpecs.findByName("main.menu.tools"));
        menuSpecs.add(allSpecs.findByName("main.menu.tabs"));
        menuSpecs.add(allSpecs.findByName("main.menu.help"));
        menuSpecs.add(allSpecs.findByName("main.action.go"));
        menuSpecs.add(allSpecs.findByName("main.action.stop"));
        menuSpecs.add(allSpecs.findByName("main.action.header_options"));
        menuSpecs.add(allSpecs.findByName("main.action.search"));
        menuSpecs.add(new ButtonSpec(bundle, "main.action.cancel"));
        menuSpecs.add(new ButtonSpec(bundle, "main.action.remove"));
        menuSpecs.add(new ButtonSpec(bundle, "main.action.remove_all"));

        NamedItemList downloadSpecs = new NamedItemList();

        // download and delete are shared with allSpecs and cancel with menuSpecs; the other
        // entries are created only for this list.
        downloadSpecs.add(allSpecs.findByName("main.action.download"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.action.download_first"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.action.download_to"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.action.discard"));
        downloadSpecs.add(allSpecs.findByName("main.action.delete"));
        downloadSpecs.add(menuSpecs.findByName("main.action.cancel"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.action.mark_dl"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.action.mark_not_dl"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.menu.encoding"));
        downloadSpecs.add(new ButtonSpec(bundle, "main.action.properties"));



        // Lookups draw from three earlier lists, so each of them must already hold the named entry
        // when this list is built.
        NamedItemList queueSpecs = new NamedItemList();

        queueSpecs.add(menuSpecs.findByName("main.action.cancel"));
        queueSpecs.add(menuSpecs.findByName("main.action.remove"));
        queueSpecs.add(new ButtonSpec(bundle, "main.action.up"));
        queueSpecs.add(new ButtonSpec(bundle, "main.action.down"));
        queueSpecs.add(new ButtonSpec(bundle, "main.action.top"));
        queueSpecs.add(new ButtonSpec(bundle, "main.action.bottom"));
        queueSpecs.add(new ButtonSpec(bundle, "main.action.open_file"));
        queueSpecs.add(new ButtonSpec(bundle, "main.action.open_folder"));

        queueSpecs.add(allSpecs.findByName("main.action.download"));
        queueSpecs.add(downloadSpecs.findByName("main.action.download_to"));
        queueSpecs.add(downloadSpecs.findByName("main.action.properties"));


        // Reuses the menu entries and search from allSpecs but makes its own remove entries under
        // separate unpack keys.
        NamedItemList unpackSpecs = new NamedItemList();

        unpackSpecs.add(allSpecs.findByName("main.menu.file"));
        unpackSpecs.add(allSpecs.findByName("main.menu.server"));
        unpackSpecs.add(allSpecs.findByName("main.menu.newsgroup"));
        unpackSpecs.add(allSpecs.findByName("main.menu.article"));
        unpackSpecs.add(allSpecs.findByName("main.menu.tools"));
        unpackSpecs.add(allSpecs.findByName("main.menu.tabs"));
        unpackSpecs.add(allSpecs.findByName("main.menu.help"));
        unpackSpecs.add(allSpecs.findByName("main.action.search"));
        unpackSpecs.add(new ButtonSpec(bundle, "main.unpack.action.remove"));
        unpackSpecs.add(new ButtonSpec(bundle, "main.unpack.action.remove_all"));

        NamedItemList webSearchSpecs = new NamedItemList();

        webSearchSpecs.add(allSpecs.findByName("main.menu.file"));
        webSearchSpecs.add(allSpecs.findByName("main.menu.server"));
        webSearchSpecs.add(allSpecs.findByName("main.menu.newsgroup"));
        webSearchSpecs.add(allSpecs.findByName("main.menu.article"));
        webSearchSpecs.add(allSpecs.findByName("main.menu.tools"));
        webSearchSpecs.add(allSpecs.findByName("main.menu.tabs"));
        webSearchSpecs.add(allSpecs.findByName("main.menu.help"));
        webSearchSpecs.add(new ButtonSpec(bundle, "main.web_search.button.search"));
        webSearchSpecs.add(allSpecs.findByName("main.action.stop"));
        webSearchSpecs.add(allSpecs.findByName("main.action.header_options"));
        webSearchSpecs.add(new ButtonSpec(bundle, "main.web_search.action.add_nzb"));
        webSearchSpecs.add(new ButtonSpec(bundle, "main.web_search.action.add_all_nzb"));
        webSearchSpecs.add(allSpecs.findByName("main.action.search"));



        // Every list is registered here before the tabs below are created, since each tab receives
        // this assigner.
        this.actionMenus = new MnemonicAssigner();
        actionMenus.addItem(allSpecs);
        actionMenus.addItem(menuSpecs);
        actionMenus.addItem(downloadSpecs);
        actionMenus.addItem(queueSpecs);
        actionMenus.addItem(unpackSpecs);
        actionMenus.addItem(webSearchSpecs);


        if (!SystemUtils.isMacOs()) {
            add(new JSeparator(), BorderLayout.NORTH);
        }

        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

        tabs = new TabbedContainer(TabbedContainer.TYPE_EDITOR);
        tabs.addActionListener(new TabActionHandler(this));

        // Created only for its effect on the tab model; no reference to it is kept.
        new TabIconBlinker(tabs.getModel(), 125);

        add(tabs, BorderLayout.CENTER);

        // The first article tab is added selected, and its title has no number because the counter
        // is then 1.
        newArticleTab();

        // The downloads and unpack panels are built once and kept in fields; showing and hiding
        // them adds or removes the same instance.
        downloadsTab = new DownloadsPanel(app, actionMenus, tabHandler);

        if (settings.isShowDownloadsTab()) {
            showDownloads();
        }

        unpackTab = new UnpackPanel(app, actionMenus, tabHandler);

        if (settings.isShowUnpackTab()) {
            showUnpack();
        }


        // Added after the initial tabs, so their selection while being added is not reported
        // through this listener.
        tabs.getSelectionModel().addChangeListener(new ChangeHandler(this));

        southPanel = new JPanel(new BorderLayout(2, 0));
        add(southPanel, BorderLayout.SOUTH);

        JPanel labelCorner = new JPanel(new BorderLayout(5, 0));

        // One border instance shared by the status-label corner and the rate box.
        CompoundBorder rightBorder = BorderFactory.createCompoundBorder(
                etchedBorderAlt,
                BorderFactory.createEmptyBorder(1, 5, 1, 5));

        labelCorner.setBorder(rightBorder);
        southPanel.add(labelCorner, BorderLayout.CENTER);

        statusLabel = new JLabel();
        statusLabel.setHorizontalAlignment(JLabel.LEFT);

        labelCorner.add(statusLabel, BorderLayout.CENTER);


        JPanel rateBox = new JPanel();
        rateBox.setBorder(rightBorder);

        // CardLayout shows the first card added, so the rate label in card "0" is visible. The
        // layout takes the size of its largest card, so the formatted sample text in card "1"
        // reserves width for the rate display.
        rateBox.setLayout(new CardLayout());
        southPanel.add(rateBox, BorderLayout.EAST);

        rateLabel = new JLabel();
        rateLabel.setHorizontalAlignment(JLabel.RIGHT);
        rateBox.add(rateLabel, "0");

            Object[] args = formatArgs;
            args[0] = bundles.formatSize(102297L);
            JLabel sizeLabel = new JLabel(bundles.format(bundle.lookup("main.label.dl_rate"), args) + "MM");
            rateBox.add(sizeLabel, "1");


        // Registers an adapter bound to this panel as a listener on the config store.
        app.getConfigStore().addListener(new NzbListenerAdapter(this));
    }

    public MnemonicAssigner getActionMenus() {
        return actionMenus;
    }

    /**
     * The index must be valid in the tab model; the cast assumes every tab's user object is a
     * TabContent, as addTab stores it.
     */
    protected TabContent getTab(int index) {
        TabData data = tabs.getModel().getTab(index);
        return (TabContent) data.getUserObject();
    }

    protected TabContent[] getTabs() {
        int count = tabs.getTabCount();
        TabContent[] tabContents = new TabContent[count];

        for (int i = 0; i < count; i++) {
            TabData tabData = (TabData) tabs.getModel().getTab(i);
            TabContent pr = (TabContent) tabData.getUserObject();
            tabContents[i] = pr;
        }

        return tabContents;
    }

    /**
     * Returns null when nothing is selected; callers check for that.
     */
    protected TabContent getSelectedTab() {
        int selectedIndex = tabs.getSelectionModel().getSelectedIndex();

        if (selectedIndex != -1) {
            return getTab(selectedIndex);
        }

        return null;
    }

    protected void addTab(TabContent tab, String title, String description) {
        addTab(tab, -1, title, description, false);
    }

    protected void addTab(TabContent pr, String title, String description, boolean selected) {
        addTab(pr, -1, title, description, selected);
    }

    /**
     * A negative index appends at the end. The tab is selected when asked, or when it is the only
     * tab, so a lone tab starts selected. The listener is removed before it is added again, so a
     * tab added more than once still notifies this panel only once.
     */
    protected void addTab(TabContent tab, int index, String title, String description, boolean selected) {
        if (index < 0) {
            index = tabs.getTabCount();
        }

        TabData tabData = new TabData(tab.asComponent(), tab.getTabIcon(), title, description);
        tabs.getModel().addTab(index, tabData);

        if (selected || tabs.getTabCount() == 1) {
            tabs.getSelectionModel().setSelectedIndex(index);
        }

        tab.removePropertyChangeListener(this);
        tab.addPropertyChangeListener(this);
    }

    /**
     * Runs the close-time steps but does not take the tab out of the model; removeTab does that
     * right after calling this. The steps are: drop the listener, let article and search tabs
     * store their state, bring the settings flags in line with the remaining tabs, and finally
     * refresh the tab.
     */
    protected void closeTab(TabContent tab) {
        tab.removePropertyChangeListener(this);

        boolean clearList = false;

        if (tab instanceof ArticleTabPanel) {
            ((ArticleTabPanel) tab).refreshLists();
            clearList = true;
        } else if (tab instanceof BaseSearchPanel) {
            ((BaseSearchPanel) tab).saveState();
            clearList = true;
        }

        // For a search tab, counts which kinds of results tab remain apart from this one, then
        // writes both flags. refreshMain runs only when either flag changes.
        if (tab instanceof SearchTab) {
            boolean hasSearchTable = false;
            boolean hasEntryTable = false;

            TabContent[] tabContentArray = getTabs();
            for (TabContent tabContent : tabContentArray) {
                if (tabContent != tab) {
                    if (tabContent instanceof SearchResultsTable) {
                        hasSearchTable = true;
                    } else if (tabContent instanceof EntryTableModel) {
                        hasEntryTable = true;
                    }

                    // Stops the scan early once both kinds have been found.
                    if (hasSearchTable && hasEntryTable) {
                        break;
                    }
                }
            }

            if (settings.isShowBbnTab() != hasSearchTable || settings.isShowBsiTab() != hasEntryTable) {
                settings.setShowBbnTab(hasSearchTable);
                settings.setShowBsiTab(hasEntryTable);
                settings.refreshMain();
            }
        }

        // Only closing an article tab or a search panel requests a save on the icon cache.
        if (clearList) {
            app.getIconCache().requestSave(1);
        }

        // Closing the downloads or unpack tab clears its show flag; refreshMain runs only if the
        // flag was set.
        if (tab == downloadsTab) {
            if (settings.isShowDownloadsTab()) {
                settings.setShowDownloadsTab(false);
                settings.refreshMain();
            }
        } else if (tab == unpackTab) {
            if (settings.isShowUnpackTab()) {
                settings.setShowUnpackTab(false);
                settings.refreshMain();
            }
        }

        tab.refresh();
    }

    public void setDownloadsVisible(boolean visible) {
        if (visible) {
            showDownloads();
        } else {
            removeTab(downloadsTab);
        }
    }

    /**
     * A null parent means the panel is not in the container, so repeated calls add it only once.
     * The flag is set and refreshMain called only when the flag was off, as it is when the tab is
     * shown from the menu rather than at startup.
     */
    protected void showDownloads() {
        if (downloadsTab.getParent() == null) {
            addTab(downloadsTab, bundle.lookup("main.downloads.label.tab_title"), bundle.lookup("main.downloads.label.tab_short_desc"));

            if (!settings.isShowDownloadsTab()) {
                settings.setShowDownloadsTab(true);
                settings.refreshMain();
            }
        }
    }

    public void setUnpackVisible(boolean visible) {
        if (visible) {
            showUnpack();
        } else {
            removeTab(unpackTab);
        }
    }

    protected void showUnpack() {
        if (unpackTab.getParent() == null) {
            addTab(unpackTab, bundle.lookup("main.unpack.label.tab_title"), bundle.lookup("main.unpack.label.tab_short_desc"));

            if (!settings.isShowUnpackTab()) {
                settings.setShowUnpackTab(true);
                settings.refreshMain();
            }
        }
    }

    /**
     * Does nothing if the tab is not in the container. closeTab runs before the model removal, so
     * the tab is still at index i when it is removed. The loop stops after the first match.
     */
    private void removeTab(TabContent tab) {
        if (tab.asComponent().getParent() != null) {
            TabContent[] tabContents = getTabs();

            for (int i = tabContents.length - 1; i >= 0; i--) {
                TabContent pr = tabContents[i];

                if (pr == tab) {
                    closeTab(tab);
                    tabs.getModel().removeTab(i);
                    break;
                }
            }
        }
    }

    protected void refresh() {
        updateInBatch();
    }

    /**
     * Refreshes the server and newsgroup menu items, points the article menu at the selected tab,
     * then refreshes the tools menu.
     */
    protected void updateInBatch() {
        MainMenuBar mainMenuBar = app.getMenuBar();

        mainMenuBar.updateServerItems();
        mainMenuBar.updateNewsgroupItems();
        updateActiveContext();
        mainMenuBar.updateToolsMenu();
    }

    /**
     * With no tab selected, the menu bar keeps whatever article list it was last given.
     */
    public void updateActiveContext() {
        TabContent selectedTab = getSelectedTab();

        if (selectedTab != null) {
            PdEventHandler handler = selectedTab.getActiveList();
            app.getMenuBar().setArticles(handler);
        }
    }

    /**
     * Only article tabs are touched; tabs of any other kind are skipped.
     */
    protected void refreshArticleTabs() {
        TabContent[] tabs = getTabs();

        for (TabContent tab : tabs) {
            if (tab instanceof ArticleTabPanel) {
                SourceSelectionPanel selectionPanel = ((ArticleTabPanel) tab).getHeaderOptions();
                selectionPanel.clearSelectionModel();
            }
        }
    }

    /**
     * Clears the provider model on every article tab first. Then, if the selected tab is an
     * article tab whose header has a server with a default group, that group is selected by name.
     * Any missing link in that chain leaves the selection as it is.
     */
    public void updateArticleSelection() {
        TabContent[] contents = getTabs();

        for (TabContent tab : contents) {
            if (tab instanceof ArticleTabPanel) {
                SourceSelectionPanel selectionPanel = ((ArticleTabPanel) tab).getHeaderOptions();
                selectionPanel.clearProviderModel();
            }
        }

        TabContent selectedTab = getSelectedTab();

        if (selectedTab instanceof ArticleTabPanel) {
            SourceSelectionPanel selectionPanel = ((ArticleTabPanel) selectedTab).getHeaderOptions();
            NewsServer server = selectionPanel.getSelectedItem();

            if (server != null) {
                Newsgroup group = server.getDefaultGroup();

                if (group != null) {
                    selectionPanel.selectByName(group.getName());
                }
            }
        }
    }


    /**
     * Compares by identity and searches from the end. Returns -1 when the tab is not in the
     * container, which propertyChange uses to ignore events from tabs that were removed.
     */
    protected int indexOfTab(TabContent tab) {
        TabContent[] contents = getTabs();

        for (int i = contents.length - 1; i >= 0; i--) {
            TabContent pr = contents[i];

            if (pr == tab) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The selected tab is read before the new article tab is added and selected. So the feed comes
     * from the previously selected article tab or, failing that, from the first article tab in
     * order that has one. The new tab gets that feed when one is found.
     */
    public void applyNewsgroupToArticles() {
        TabContent selectedTab = getSelectedTab();
        ArticleTabPanel articleTab = newArticleTab();
        NewsServer selectedFeed = null;

        if (selectedTab != null && selectedTab instanceof ArticleTabPanel) {
            selectedFeed = ((ArticleTabPanel) selectedTab).getSelectedFeed();
        } else {
            TabContent[] contents = getTabs();

            for (TabContent pr : contents) {
                if (pr instanceof ArticleTabPanel) {
                    selectedFeed = ((ArticleTabPanel) pr).getSelectedFeed();
                    if (selectedFeed != null) {
                        break;
                    }
                }
            }
        }

        if (selectedFeed != null) {
            articleTab.getHeaderOptions().setSelectedItem(selectedFeed);
        }
    }

    /**
     * The counter is raised before the title is built. The first tab gets the plain title and the
     * third gets "title [3]".
     */
    private ArticleTabPanel newArticleTab() {
        ArticleTabPanel tab = new ArticleTabPanel(app, actionMenus, tabHandler);
        articleTabCount++;

        String title;

        if (articleTabCount == 1) {
            title = bundle.lookup("main.articles.label.tab_title");
        } else {
            title = bundle.lookup("main.articles.label.tab_title") + " [" + bundles.formatNumber((long) articleTabCount) + "]";
        }

        addTab(tab, title, bundle.lookup("main.articles.label.tab_short_desc"), true);
        return tab;
    }

    /**
     * The title is formatted with a host argument, and from the second tab of this kind on it gets
     * " [n]". The show flag is set and refreshMain called on every call. The same text is used as
     * title and description, and the new tab is selected.
     */
    public void newWebSearchTab() {
        Object[] args = {"beta.binaries.nl"};
        String title = bundles.format(bundle, "main.web_search.label.tab_title", args);

        webSearchTabCount++;

        if (webSearchTabCount >= 2) { // 1 is omitted
            title += " [" + bundles.formatNumber((long) webSearchTabCount) + "]";
        }

        SearchResultsTable searchTable = new SearchResultsTable(app, actionMenus, tabHandler);

        settings.setShowBbnTab(true);
        settings.refreshMain();

        addTab(searchTable, title, title, true);
    }

    /**
     * Works like newWebSearchTab but with its own counter, host argument, tab type and settings
     * flag.
     */
    public void newBinSearchTab() {
        Object[] args = {"binsearch.info"};
        String title = bundles.format(bundle, "main.web_search.label.tab_title", args);

        binSearchTabCount++;

        if (binSearchTabCount >= 2) { // 1 is omitted
            title += " [" + bundles.formatNumber((long) binSearchTabCount) + "]";
        }

        EntryTableModel entryTable = new EntryTableModel(app, actionMenus, tabHandler);

        settings.setShowBsiTab(true);
        settings.refreshMain();

        addTab(entryTable, title, title, true);
    }

    /**
     * Status messages go straight to the bottom-left label.
     */
    @Override
    public void write(String msg) {
        statusLabel.setText(msg);
    }

    /**
     * Events from tabs no longer in the container are ignored. Only the property named pi0 leads
     * to an update, which copies the tab's current icon into the container at that tab's index.
     */
    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        TabContent tab = (TabContent) ev.getSource();
        int tabIndex = indexOfTab(tab);

        if (tabIndex < 0) {
            return;
        }

        String propertyName = ev.getPropertyName();

        if (propertyName == "pi0") {
            tabs.setIconAt(tabIndex, tab.getTabIcon());
        }
    }



}
