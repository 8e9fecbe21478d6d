/*
 * Puts a search field panel above a results panel in one tab, and hands this tab to the
 * SearchFieldPanel. setValue runs a search through the results panel, adding a wildcard filter
 * when the filter manager limits display to binary groups. start clears the results. stop opens a
 * search settings dialog and repeats the search if those settings changed.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GroupSearchTab extends JPanel implements Icons, Hub, Browsable {
    protected final AppContext app;
    protected final BundleLoader localizer;
    protected final LocaleProperties bundle;
    protected final SearchFieldPanel searchPanel;
    protected final SearchResultsPanel resultsPanel;
    protected WildcardQueryFilter searchOptions = null;

    public GroupSearchTab(AppContext app, NewsServer server, GroupSearchBrowsePanel groupPanel) {
        super(new BorderLayout(5, 10));

        this.app = app;
        this.localizer = app.getBundles();
        this.bundle = localizer.getBundle("/bundles/zenrero");
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        searchPanel = new SearchFieldPanel(app, this);
        this.add(searchPanel, BorderLayout.NORTH);

        resultsPanel = new SearchResultsPanel(app, server, groupPanel);
        this.add(resultsPanel, BorderLayout.CENTER);
    }

    public SearchResultsPanel getResultsPanel() {
        return resultsPanel;
    }

    public SearchFieldPanel getSearchPanel() {
        return searchPanel;
    }

    /**
     * The count comes from the results table's current row count, so it reflects whatever rows are
     * shown at the moment this is called.
     */
    public String getStatusText() {
        Object arg = new Integer(resultsPanel.getTable().getRowCount());
        return localizer.format(bundle, "dialog.group_search.label.serach_stats", new Object[] {arg});
    }

    /**
     * When "show binaries only" is on, the search gets a filter whose pattern is the filter
     * manager's binary newsgroups display setting. Otherwise the search runs with a null filter.
     */
    public void setValue(String value, ResultCallback cb) {
        Settings2 filterMgr = app.getFilterManager();

        WildcardQueryFilter filter;
        if(filterMgr.isShowBinariesOnly()) {
            filter = new WildcardQueryFilter();
            filter.setPattern(filterMgr.getBinaryNewsgroupsDisplay());
        } else {
            filter = null;
        }

        resultsPanel.startSearch(value, filter, cb);
    }

    public void start() {
        resultsPanel.clearResults();
    }

    /**
     * After the settings dialog returns, the search runs again only if the panel reports a change.
     * Otherwise the results are left untouched.
     */
    public void stop() {
        GroupSearchPanel settingsPanel = new GroupSearchPanel(app);
        ComponentDialog dlg = new ComponentDialog(settingsPanel);
        dlg.showDialog(this.getRootPane());
        if(settingsPanel.isChanged()) {
            searchPanel.performSearch();
        }
    }

    public Component getView() {
        return this;
    }

    public String getTitle() {
        return bundle.lookup("dialog.group_search.label.title");
    }

    public boolean isActive() {
        return true;
    }

    public BundleLoader getSettings() {
        return localizer;
    }

    /**
     * This tab supplies no groups, so callers receive null rather than an empty array.
     */
    public NamedItemList[] getGroups() {
        return null;
    }
}
