package app.core;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * Panel for browsing news groups.
 */
public class GroupBrowseTab extends GroupBrowsePanel
                                implements ResultCallback, Browsable
{
    /**
     * The current group.
     */
    protected final NewsServer group;

    /**
     * The panel that shows the search results.
     */
    protected final SearchResultsPanel browser;

    // the last processed selection, initially the label for no selection
    protected Object lastSelection = selectCategoryLabel;


    /**
     * Creates a new group browse panel.
     *
     * @param  app     the application context
     * @param  group   the current group
     * @param  parent  the parent panel
     */
    public GroupBrowseTab(final AppContext app,
                             final NewsServer  group,
                             final GroupSearchBrowsePanel parent) {
        super(app);
        this.group  = group;
        this.browser = new SearchResultsPanel(app, group, parent);

        // adjust layout for browse selector
        add(this.browser, BorderLayout.CENTER);

        // add action listeners
        this.categoryCombo.addItemListener(new ItemStateListener(this));
    }


    /**
     * Obtains the search results browser.
     */
    public SearchResultsPanel getBrowser() {
        return this.browser;
    }


    /**
     * Starts a search for the currently selected category.
     */
    protected void onFilterChanged() {
        // The categories are fixed objects compared by identity. Choosing the current one again
        // starts no new search.
        final Object sel = this.categoryCombo.getSelectedItem();
        if (this.lastSelection == sel)
            return;
        this.lastSelection = sel;

        // reset the display
        setCountText("");

        final String msg;
        final boolean filter;
        // The placeholder only clears the results. lastSelection is still updated, so choosing it
        // again does nothing.
        if (sel == selectCategoryLabel) {
            // just clear fields and return
            browser.clearResults();
            return;
        } else if (sel == allCategory) {
            // "All" searches the binary newsgroups pattern itself and adds no filter.
            msg = app.getFilterManager().getBinaryNewsgroupsDisplay();
            filter = false;
        } else if (sel == videoCategory) {
            msg = ".multimedia | .movies | .tv | .vcd | .svcd | .mpeg | .video | .dvd";
            filter = true;
        } else if (sel == audioCategory) {
            msg = ".sounds | .music | .mp3";
            filter = true;
        } else if (sel == this.photoCategory) {
            msg = ".pictures";
            filter = true;
        } else {
            // Unknown items fail here only when assertions are enabled; otherwise they search with
            // empty text and the filter.
            assert false : sel;
            msg = "";
            filter = true;
        }

        // apply naming filter if no exact match
        final WildcardQueryFilter f;
        // Every category except "all" is narrowed by the binary newsgroups pattern, so video
        // searches ".multimedia | ..." within that pattern.
        if (filter) {
            f = new WildcardQueryFilter();
            f.setPattern(app.getFilterManager().getBinaryNewsgroupsDisplay());
        } else
            f = null;

        // The busy state begun here is ended in onResult or onError, so the search must call back
        // one of them.
        ComponentUtil.beginBusy(this);
        browser.startSearch(msg, f, this);
    }


    /**
     * Obtains the item to display. This is called by the parent panel.
     *
     * @return  this panel, which displays the results from the browser
     *          as well as a label for setting filter cirteria
     */
    public Component getView() {
        return this;
    }


    /**
     * Obtains the title for displaying this item.
     * This is called by the parent panel.
     *
     * @return  title for this panel
     */
    public String getTitle() {
        return messages.lookup("dialog.group_browse.title");
    }


    /**
     * Checks whether this item is currently active.
     * This is called by the parent panel.
     *
     * @return  <code>true</code> if the item is active,
     *          <code>false</code> if there is nothing to do
     */
    public boolean isActive() {
        return true;
    }


    /**
     * Provides access to the settings/resource/bundle for the GUI component.
     * The parent component may use this information, but need not.
     *
     * @return  the local resources needed to display this item
     */
    public BundleLoader getSettings() {
        return resources;
    }


    /**
     * Provides access to additional item lists.
     * The parent component may use this information, but need not.
     *
     * @return  always <code>null</code> in this implementation
     */
    public NamedItemList[] getGroups() {
        return null;
    }


    /**
     * Notifies this instance of result that have been processed.
     *
     * @param  result the processed updates
     */
    public void onResult(Object result) {
        ComponentUtil.endBusy(this);

        // The count shown is the number of rows in the results table after the search.
        Object[] msgArgs = new Object[] {
                new Integer(browser.getTable().getRowCount())};
        // The key must match the bundle entry exactly as spelled.
        String msg = this.resources.format(messages, "dialog.group_search.label.serach_stats", msgArgs);
        setCountText(msg);
    }


    /**
     * Notifies this instance of a failed search.
     */
    public void onError(Throwable t) {
        ComponentUtil.endBusy(this);
    }

} // class GroupBrowseTab
