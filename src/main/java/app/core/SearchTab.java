/*
 * Provides a base tab that runs a search in the background, shows the results a page at a time and
 * adds chosen result rows as NZBs. Subclasses supply the search task, the paging checks, the size
 * figures and the adding itself. A query runs from runSearch, which clears the table, resets the
 * shown range and starts a thread. The task then reports back through onSearchDone or
 * onSearchFailed, and a result is ignored unless it comes from the current search. Buttons, the
 * options panel and the pager all send string commands to actionPerformed. The status line below
 * the table is rebuilt by reloadData from the searching flag, any error, the selection and the
 * range.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public abstract class SearchTab extends BaseSearchPanel implements PdEventHandler, TabContent, PopupProvider {

    /**
     * Static, so every tab draws from the same counter, and thread names stay distinct across
     * tabs.
     */
    private static int searchCounter = 0;

    protected final FileTypeRegistry settings;
    private NzbFileArticlesPanel filter = null;
    private final PropertyChangeSupport changeSupport;
    private Icon tabIcon = null;
    private Action addNzbAction = null;
    private Action addAllNzbAction = null;
    private boolean pagerVisible = false;
    private boolean searching = false;
    protected String errorMessage = null;
    /**
     * firstIndex, lastIndex and totalCount use -1 for unknown; reloadData shows a shorter status
     * when they are unset.
     */
    private int firstIndex = -1;
    private int lastIndex = -1;
    private int totalCount = -1;
    /**
     * Stays 0 until the first search, which sets it to 1; pages are counted from 1.
     */
    private int currentPage = 0;
    private int pageCount = 0;
    private String query = null;
    protected final JPanel topPanel;
    protected final JPanel searchBar2;
    protected final JPanel cardPanel;
    protected final JTextField searchField;
    protected final JButton searchButton;
    protected final JButton stopButton;
    protected final JButton addNzbButton;
    protected final JButton addAllNzbButton;
    protected final JToggleButton optionsToggle;
    protected final JLabel pageLabel;
    protected final JLabel statusLabel;
    protected final TitledClosablePanel optionsLink;
    protected final OptionsLink previousButton;
    protected final OptionsLink nextButton;
    /**
     * The task now running, or null; onSearchDone and onSearchFailed compare against it to drop
     * results from a search that was stopped or replaced.
     */
    private BackgroundTask currentSearch = null;
    /**
     * One builder is reused for every popup and pointed at a new menu each time.
     */
    private final MenuBuilder popupMenuModel = new MenuBuilder();

    public abstract String getSearchName();

    protected abstract TitledClosablePanel createOptionsLink(String title);

    protected abstract boolean canGoNext();

    protected abstract boolean canGoPrevious();

    protected abstract long getSearchSize();

    protected abstract long getSelectedSize();

    protected abstract long getTotalSize();

    protected abstract BackgroundTask createSearchTask(String query, int startIndex);

    protected abstract void addNzbs(int[] selectedPositions);

    public SearchTab(AppContext application, MnemonicAssigner mnemonics, TooltipMouseListener tooltipListener) {
        super(application, mnemonics, tooltipListener);

        this.settings = application.getNavigator();
        this.changeSupport = new PropertyChangeSupport(this);
        table.setPopupHandler(this);
        table.setCellStyler(new ColorAdjuster(application));

        topPanel = new JPanel(new BorderLayout(0, 0));
        topPanel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        add(topPanel, BorderLayout.NORTH);
        
        JPanel searchHeader = new JPanel(new BorderLayout(0, 0));
        topPanel.add(searchHeader, BorderLayout.CENTER);
        
        searchBar2 = new JPanel(null);
        searchBar2.setLayout(new BoxLayout(searchBar2, BoxLayout.X_AXIS));
        searchHeader.add(searchBar2, BorderLayout.CENTER);
        
        Object[] msgArgs = new Object[] {getSearchName()};
        // The options panel is built now but stays off screen until showOptions adds it.
        optionsLink = createOptionsLink(resources.format(bundle, "main.web_search.label.options_title", msgArgs));
        // Closing the options panel sends "toc5", which clicks the toggle, so the toggle and the
        // panel's visibility stay in step.
        optionsLink.setCommand("toc5");
        optionsLink.addCloseListener(this);

        searchBar2.add(new JLabel(bundle.lookup("main.search.label.search")));
        
        searchField = new SearchQueryField(this);
        searchField.setColumns(15);
        searchField.setMargin(insets);
        // Enter in the field and the search button share "wsc0", so both start a new search from
        // page 1.
        searchField.setActionCommand("wsc0");
        searchField.addActionListener(this);
        searchField.addFocusListener(placeholder);
        searchBar2.add(Box.createHorizontalStrut(4));
        searchBar2.add(searchField);
        
        JComponent searchBar = ComponentUtil.createBar();
        searchBar2.add(Box.createHorizontalStrut(4));
        searchBar2.add(searchBar);
        
        searchButton = new JButton(bundle.lookup("main.web_search.button.search.name"), goIcon);
        searchButton.setRolloverEnabled(true);
        searchButton.setRolloverIcon(goHoverIcon);
        searchButton.setActionCommand("wsc0");
        searchButton.addActionListener(this);
        searchButton.setToolTipText(bundle.lookup("main.web_search.button.search.short_desc"));
        searchButton.addMouseListener(tooltipListener);
        searchButton.setMnemonic(mnemonics.getMnemonic("main.web_search.button.search"));
        ComponentUtil.addToBar(searchBar, searchButton);
        
        stopButton = new JButton(bundle.lookup("main.action.stop.name"), stopIcon);
        stopButton.setRolloverEnabled(true);
        stopButton.setRolloverIcon(stopHoverIcon);
        stopButton.setActionCommand("sc1");
        stopButton.addActionListener(this);
        stopButton.setToolTipText(bundle.lookup("main.web_search.button.stop.short_desc"));
        stopButton.addMouseListener(tooltipListener);
        // Stop starts disabled; setSearching switches it on only while a search runs.
        stopButton.setEnabled(false);
        stopButton.setMnemonic(mnemonics.getMnemonic("main.action.stop"));
        ComponentUtil.addToBar(searchBar, stopButton);
                
        optionsToggle = new JToggleButton(bundle.lookup("main.action.header_options.name"), optionsIcon);
        optionsToggle.setRolloverEnabled(true);
        optionsToggle.setRolloverIcon(optionsHoverIcon);
        optionsToggle.setActionCommand("oc4");
        optionsToggle.addActionListener(this);
        optionsToggle.setToolTipText(bundle.lookup("main.web_search.button.options.short_desc"));
        optionsToggle.addMouseListener(tooltipListener);
        optionsToggle.setMnemonic(mnemonics.getMnemonic("main.action.header_options"));
        ComponentUtil.addGlue(searchBar);
        ComponentUtil.addToBar(searchBar, optionsToggle);
        
        CardLayout searchBar3 = new CardLayout();
        cardPanel = new JPanel(searchBar3);
        // The card panel holds a blank card and the pager card. CardLayout shows the first card
        // added, "bl0", which matches pagerVisible starting out false.
        searchHeader.add(cardPanel, BorderLayout.AFTER_LINE_ENDS);

        cardPanel.add(new JLabel(""), "bl0");

        JPanel pagerBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
        cardPanel.add(pagerBar, "cp1");

        previousButton = new OptionsLink(bundle.lookup("main.web_search.button.previous.name"));
        previousButton.setToolTipText(bundle.lookup("main.web_search.button.previous.short_desc"));
        previousButton.setEnabled(false);
        previousButton.setActionCommand("ppc7");
        previousButton.addActionListener(this);
        pagerBar.add(previousButton);

        pageLabel = new JLabel("");
        pagerBar.add(Box.createHorizontalStrut(4));
        pagerBar.add(pageLabel);

        nextButton = new OptionsLink(bundle.lookup("main.web_search.button.next.name"));
        nextButton.setToolTipText(bundle.lookup("main.web_search.button.next.short_desc"));
        nextButton.setEnabled(false);
        nextButton.setActionCommand("npc6");
        nextButton.addActionListener(this);
        pagerBar.add(Box.createHorizontalStrut(4));
        pagerBar.add(nextButton);

        searchHeader.add(new JSeparator(), BorderLayout.SOUTH);

        addNzbButton = createButton(getAddNzbAction());
        addToToolbar(addNzbButton);
        
        addAllNzbButton = createButton(getAddAllNzbAction());
        addToToolbar(addAllNzbButton);
        addToolbarGap();
        
        // super.searchButton is the inherited button, not this class's searchButton field, which
        // hides it; that inherited button goes on the lower toolbar.
        super.searchButton.setToolTipText(bundle.lookup("main.web_search.action.search.short_desc"));
        toolbar.add(super.searchButton);
        
        statusLabel = new JLabel();
        statusLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        centerPanel.add(statusLabel, BorderLayout.SOUTH);
    }

    public NzbFileArticlesPanel getFilter() {
        return this.filter;
    }

    public void setFilter(NzbFileArticlesPanel filter) {
        this.filter = filter;
    }

    /**
     * Built lazily on first use and cached, so the toolbar button, the popup menu and
     * updateActions all share one Action and its enabled state.
     */
    protected Action getAddNzbAction() {
        if (addNzbAction == null) {
            Action action = new ActionWrapper(this, bundle.lookup("main.web_search.action.add_nzb.name"), addNzbIcon);
            action.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.web_search.action.add_nzb.short_desc"));
            action.putValue(Action.ACTION_COMMAND_KEY, "anc2");
            // The accelerator comes from preferences at creation time, so a later change to the
            // preference does not reach the cached Action.
            action.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(prefs.getAddNzbShortcut()));
            setMnemonic(action, "main.web_search.action.add_nzb");
            addNzbAction = action;
        }
        return addNzbAction;
    }

    protected Action getAddAllNzbAction() {
        if (addAllNzbAction == null) {
            Action action = new ActionWrapper(this, bundle.lookup("main.web_search.action.add_all_nzb.name"), addAllNzbIcon);
            action.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.web_search.action.add_all_nzb.short_desc"));
            action.putValue(Action.ACTION_COMMAND_KEY, "aanc3");
            action.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(prefs.getAddAllNzbShortcut()));
            setMnemonic(action, "main.web_search.action.add_all_nzb");
            addAllNzbAction = action;
        }
        return addAllNzbAction;
    }

    /**
     * Fires "pi0" only when the icon object actually changes, compared by reference, so listeners
     * are not told twice about the same icon.
     */
    protected void setTabIcon(Icon icon) {
        if (tabIcon != icon) {
            Icon oldIcon = tabIcon;
            tabIcon = icon;
            fireChange("pi0", oldIcon, icon);
        }
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Does nothing unless the flag changes. While searching, the query controls are disabled and
     * stop is enabled. Next and previous are enabled only when idle and the subclass allows the
     * move.
     */
    protected void setSearching(boolean searching) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        if (this.searching != searching) {
            this.searching = searching;
            searchField.setEnabled(!searching);
            searchButton.setEnabled(!searching);
            stopButton.setEnabled(searching);
            nextButton.setEnabled(!searching && canGoNext());
            previousButton.setEnabled(!searching && canGoPrevious());
            updateIcon();
        }
    }

    protected int getFirstIndex() {
        return firstIndex;
    }

    protected int getLastIndex() {
        return lastIndex;
    }

    protected int getTotalCount() {
        return totalCount;
    }

    protected void setTotalCount(int totalCount) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        this.totalCount = totalCount;
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    protected int getPageCount() {
        return pageCount;
    }

    protected void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Must run on the event thread; each added row refreshes the status line at once.
     */
    protected void addItem(Object item) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        FlaggedValue row = createRow(item);
        table.addRow(row);
        reloadData();
    }

    @Override
    protected void updateActions() {
        super.updateActions();
        // Add-NZB needs at least one selected row; add-all is not changed here.
        boolean enabled = table.getSelectedCount() > 0;
        getAddNzbAction().setEnabled(enabled);
    }

    /**
     * With a known page count of 1 or more the label shows both numbers, for example page 2 of 5
     * passes {2, 5} to "page2". Otherwise only the current page is passed to "page1".
     */
    protected void updatePageLabel() {
        String text;
        int pageCount = getPageCount();
        if (pageCount >= 1) {
            Object[] msgArgs = new Object[] {getCurrentPage(), pageCount};
            text = resources.format(bundle, "main.web_search.label.page2", msgArgs);
        } else {
            Object[] msgArgs = new Object[] {getCurrentPage()};
            text = resources.format(bundle, "main.web_search.label.page1", msgArgs);
        }
        pageLabel.setText(text);
    }

    @Override
    protected void reloadData() {
        String status = null;
        int selectedCount = table.getSelectedCount();
        if (isSearching()) {
            status = bundle.lookup("main.web_search.label.status_searching");
        } else if (!TextUtils.isEmpty(errorMessage)) {
            Object[] msgArgs = new Object[] {errorMessage};
            status = resources.format(bundle.lookup("main.web_search.label.search_err"), msgArgs);
        } else if (selectedCount == 0) {
            long searchSize = getTotalSize();
            int firstIndex = getFirstIndex();
            int lastIndex = getLastIndex();
            if (firstIndex != -1 && lastIndex != -1) {
                int totalCount = getTotalCount();
                if (totalCount >= 0) {
                    if (searchSize >= 0) {
                        Object[] msgArgs = new Object[] {
                            firstIndex,
                            lastIndex,
                            totalCount,
                            resources.formatSize(searchSize)
                        };
                        status = resources.format(bundle.lookup("main.web_search.label.result_stats4"), msgArgs);
                    } else {
                        Object[] msgArgs = new Object[] {firstIndex, lastIndex, totalCount};
                        status = resources.format(bundle.lookup("main.web_search.label.result_stats2"), msgArgs);
                    }
                } else {
                    if (searchSize >= 0) {
                        Object[] msgArgs = new Object[] {firstIndex, lastIndex, resources.formatSize(searchSize)};
                        status = resources.format(bundle.lookup("main.web_search.label.result_stats3"), msgArgs);
                    } else {
                        Object[] msgArgs = new Object[] {firstIndex, lastIndex};
                        status = resources.format(bundle.lookup("main.web_search.label.result_stats1"), msgArgs);
                    }
                }
            } else if (searchSize >= 0) {
                Object[] msgArgs = new Object[] {table.getDisplayedRowCount(), resources.formatSize(searchSize)};
                status = resources.format(bundle.lookup("main.web_search.label.result_stats_size"), msgArgs);
            } else {
                Object[] msgArgs = new Object[] {table.getDisplayedRowCount()};
                status = resources.format(bundle.lookup("main.web_search.label.result_stats"), msgArgs);
            }
        } else if (selectedCount > 0) {
            long selectedSize = getSelectedSize();
            if (selectedSize >= 0) {
                Object[] msgArgs = new Object[] {selectedCount, resources.formatSize(selectedSize)};
                status = resources.format(bundle.lookup("main.web_search.label.result_stats_sel_size"), msgArgs);
            } else {
                Object[] msgArgs = new Object[] {selectedCount};
                status = resources.format(bundle.lookup("main.web_search.label.result_stats_sel"), msgArgs);
            }
        }

        // A single space keeps the label's height when there is no status, so the layout does not
        // jump.
        if (!TextUtils.isEmpty(status)) {
            statusLabel.setText(status);
        } else {
            statusLabel.setText(" ");
        }
    }

    /**
     * Widens the range to cover rowIndex, treating a negative bound as unset. For example, rows 5,
     * 3 and 8 in turn leave firstIndex 3 and lastIndex 8.
     */
    protected void updateRange(int rowIndex) {
        if (firstIndex < 0) {
            firstIndex = rowIndex;
        } else {
            firstIndex = Math.min(firstIndex, rowIndex);
        }
        if (lastIndex < 0) {
            lastIndex = rowIndex;
        } else {
            lastIndex = Math.max(lastIndex, rowIndex);
        }
    }

    protected void runSearch(String query, int page) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        // An empty query returns before anything is cleared, so the previous results and state
        // stay as they were.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Rows and the range are reset before the task starts, so the range reflects only rows
        // from this search.
        table.clearRows();
        this.query = query;
        errorMessage = null;
        firstIndex = -1;
        lastIndex = -1;
        // The new task replaces currentSearch before its thread starts, so any reply from an older
        // task is dropped by the identity checks.
        currentSearch = createSearchTask(query, page);
        application.startThread(currentSearch, nextQueryId()).start();
        setSearching(true);
        reloadData();
    }

    private void fireChange(String property, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * The panel is removed first so it ends up at SOUTH exactly once. The focus request is queued
     * with invokeLater so it runs after the new layout takes effect.
     */
    public void showOptions() {
        topPanel.remove(optionsLink);
        topPanel.add(optionsLink, BorderLayout.SOUTH);
        topPanel.revalidate();
        EventQueue.invokeLater(new OptionsFocusRequest(this));
    }

    public void hideOptions() {
        // Focus moves to the tab before the panel goes, so it is not left on a component that is
        // no longer shown.
        requestFocus();
        topPanel.remove(optionsLink);
        validate();
    }

    /**
     * The flag skips switching cards when the pager is already in the requested state.
     */
    protected void showPager() {
        if (pagerVisible) {
            return;
        }
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "cp1");
        pagerVisible = true;
    }

    protected void hidePager() {
        if (!pagerVisible) {
            return;
        }
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "bl0");
        pagerVisible = false;
    }

    protected void updateIcon() {
        setTabIcon(searching ? loadingAnimation : searchIcon);
    }

    /**
     * Names run "sqt0", "sqt1" and so on, and each call takes the next number.
     */
    protected String nextQueryId() {
        return "sqt" + (searchCounter++);
    }

    /**
     * Ignores a task that is no longer current. Otherwise it ends the searching state, then shows
     * the page label and pager, and then rebuilds the status.
     */
    void onSearchDone(BackgroundTask task) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        if (task != currentSearch) {
            return;
        }
        currentSearch = null;
        setSearching(false);
        updatePageLabel();
        showPager();
        reloadData();
    }

    /**
     * A failed current search stores the message for reloadData and hides the pager, since there
     * is no page to move through.
     */
    void onSearchFailed(BackgroundTask task, String errorMessage) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        if (task != currentSearch) {
            return;
        }
        currentSearch = null;
        this.errorMessage = errorMessage;
        hidePager();
        setSearching(false);
        reloadData();
    }

    /**
     * A fresh search always starts at page 1 with the pager hidden until results arrive.
     */
    protected void onSearch() {
        currentPage = 1;
        hidePager();
        runSearch(searchField.getText(), 1);
    }

    /**
     * Does nothing when no search is running. Clearing currentSearch means any later reply from
     * the stopped task fails the identity check and is ignored.
     */
    protected void stopSearch() {
        if (currentSearch != null) {
            currentSearch.execute();
            currentSearch = null;
            hidePager();
            setSearching(false);
            reloadData();
        }
    }

    /**
     * currentPage is advanced before the search runs, so the label shows the page being loaded;
     * runSearch reuses the last query instead of the field's current text.
     */
    protected void nextPage() {
        if (canGoNext()) {
            currentPage++;
            updatePageLabel();
            runSearch(query, currentPage);
        }
    }

    protected void previousPage() {
        if (canGoPrevious()) {
            currentPage--;
            updatePageLabel();
            runSearch(query, currentPage);
        }
    }

    /**
     * Asks for confirmation with the number of selected rows, and adds them only if the user
     * accepts.
     */
    protected void addSelectedNzbs() {
        int[] selectedPositions = table.getSelectedIndices();
        if (selectedPositions.length == 0) {
            return;
        }
        SecondaryToggle confirmation = new SecondaryToggle(this);
        boolean confirmed = getTabbedPane().confirmWithOption(confirmation, "main.web_search.message.confirm_add_nzb", selectedPositions.length);
        if (confirmed) {
            addNzbs(selectedPositions);
        }
    }

    /**
     * Confirms with the full row count and then passes every position; for example, 3 rows give
     * {0, 1, 2}.
     */
    protected void addAllNzbs() {
        int rowCount = table.getRowCount();
        if (rowCount == 0) {
            return;
        }
        PrimaryToggle confirmation = new PrimaryToggle(this);
        boolean confirmed = getTabbedPane().confirmWithOption(confirmation, "main.web_search.message.confirm_add_nzb", rowCount);
        if (!confirmed) {
            return;
        }
        int[] allPositions = new int[rowCount];
        for (int i = 0; i < allPositions.length; i++) {
            allPositions[i] = i;
        }
        addNzbs(allPositions);
    }

    @Override
    protected void onDoubleClick() {
        if (table.getSelectedCount() > 0) {
            addNzbs(table.getSelectedIndices());
        }
    }

    // Writes each character truncated to 7-bit ASCII.
    protected static void writeAscii(String value, OutputStream out) throws IOException {
        int stringLength = value.length();
        for (int i = 0; i < stringLength; i++) {
            out.write(value.charAt(i) & 0x007F);
        }
    }

    protected String hoursLabel(int hours) {
        // The formatted label is interned, so equal labels share one String instance.
        return resources.format(bundle, "main.search.label.hours", new Object[] {Integer.valueOf(hours)}).intern();
    }

    protected String daysLabel(int days) {
        return resources.format(bundle, "main.search.label.days", new Object[] {Integer.valueOf(days)}).intern();
    }

    // Commands are set from the same string literals, so identity comparison is used.
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command == "wsc0") {
            onSearch();
        } else if (command == "sc1") {
            stopSearch();
        } else if (command == "oc4") {
            if (optionsToggle.isSelected()) {
                showOptions();
            } else {
                hideOptions();
            }
        } else if (command == "toc5") {
            optionsToggle.doClick();
        } else if (command == "anc2") {
            addSelectedNzbs();
        } else if (command == "aanc3") {
            addAllNzbs();
        } else if (command == "npc6") {
            nextPage();
        } else if (command == "ppc7") {
            previousPage();
        } else {
            super.actionPerformed(event);
        }
    }

    /**
     * Shows the row count, plus the search size when getSearchSize returns 0 or more; a negative
     * size means unknown and is left out.
     */
    public String getTitle() {
        long searchSize = getSearchSize();
        if (searchSize >= 0) {
            Object[] msgArgs = new Object[] {table.getRowCount(), resources.formatSize(searchSize)};
            return resources.format(bundle, "main.web_search.label.search_stats_size", msgArgs);
        } else {
            Object[] msgArgs = new Object[] {table.getRowCount()};
            return resources.format(bundle, "main.web_search.label.search_stats", msgArgs);
        }
    }

    public JComponent asComponent() {
        return this;
    }

    public void setPaintRowLines(boolean paintRowLines) {
        table.setShowGrid(paintRowLines);
    }

    public void reload() {
    }

    public PdEventHandler getActiveList() {
        return this;
    }

    public String getTabTitle() {
        Object[] msgArgs = new Object[] {getSearchName()};
        return resources.format(bundle, "main.web_search.label.tab_title", msgArgs);
    }

    public Icon getTabIcon() {
        return tabIcon;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // changeSupport is null while the superclass constructor is still running, because the
        // final field is set only after super(); such early calls go to the inherited listener
        // support.
        if (changeSupport == null) super.addPropertyChangeListener(listener); else changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) super.removePropertyChangeListener(listener); else changeSupport.removePropertyChangeListener(listener);
    }

    public void confirmClose() {
    }

    public void refresh() {
    }

    @Override
    public boolean isPopupEvent(MouseEvent event) {
        return event.isPopupTrigger();
    }

    @Override
    public JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        MenuBuilder model = this.popupMenuModel;
        model.setMenu(popupMenu);
        handle(model);
        return popupMenu;
    }

    public void handle(MenuBuilder model) {
        model.add(createMenuItem(getAddNzbAction()));
    }
}
