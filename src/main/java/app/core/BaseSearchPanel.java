/*
 * Abstract Swing panel that puts a toolbar above a result area, where a lazily built search bar
 * can be shown over a GridTable, and gives subclasses shared actions, buttons, column persistence
 * and file opening. Subclasses supply the settings key, the search key, row filling and data
 * reload. The search and show-all actions carry the commands "se00" and "cs01", which
 * actionPerformed turns into toggling the search bar through the toggle button. saveState writes
 * column widths, sort column, search columns and collator strength under keys that loadWidth and
 * loadSearchColumns read back from a store.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public abstract class BaseSearchPanel extends JPanel implements ActionListener,
                                                 Icons,
                                                 MenuBuilderHandler,
                                                 PopupProvider,
                                                 ImageSourceInfo,
                                                 UiConstants {
    protected final AppContext application;
    protected final MnemonicAssigner mnemonics;
    protected final TooltipMouseListener mouseListener;
    protected final BundleLoader resources;
    protected final LocaleProperties bundle;
    protected final Settings2 prefs;
    protected final JToggleButton searchButton;
    /**
     * Null until getSearchBar first runs; after that every show and hide works on this one
     * instance.
     */
    protected SearchBar searchBar = null;
    protected final JScrollPane scrollPane;
    protected final JPanel centerPanel;
    protected final JPanel resultPanel;
    protected final GridTable table;
    protected final JComponent toolbar;
    private Action searchAction = null;
    private Action showAllAction = null;
    private Action openFileAction = null;
    private Action openFolderAction = null;
    private Action cancelAction = null;
    /**
     * Restricted by setIndex to 0, 1, 2 or 5, and written to settings by saveState.
     */
    private int collatorStrength = 0;
    protected final DateFormat dateFormat;
    protected final SettingsBlock settingsStore;
    /**
     * One builder reused for every popup; getPopupMenu points it at a fresh menu before each use.
     */
    private final MenuBuilder popupSupport = new MenuBuilder();

    /**
     * Passes a null table, so the main constructor creates a new GridTable.
     */
    public BaseSearchPanel(AppContext application,
                           MnemonicAssigner mnemonics,
                           TooltipMouseListener mouseListener) {
        this(application, mnemonics, null, mouseListener);
    }

    /**
     * getSettingsKey is called during construction, before subclass fields are set, so an override
     * must not depend on them.
     */
    public BaseSearchPanel(AppContext application,
                           MnemonicAssigner mnemonics,
                           GridTable table,
                           TooltipMouseListener mouseListener) {
        super(new BorderLayout(0, 0));
        this.application = application;
        this.mnemonics = mnemonics;
        this.mouseListener = mouseListener;
        prefs = application.getFilterManager();
        resources = application.getBundles();
        bundle = resources.getBundle("/bundles/zenrero");
        dateFormat = resources.getDateFormat(DateFormat.SHORT, DateFormat.SHORT);
        settingsStore = prefs.getNewsgroup(getSettingsKey());
        centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        add(centerPanel, BorderLayout.CENTER);
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        centerPanel.add(p, BorderLayout.NORTH);
        toolbar = ComponentUtil.createBar();
        p.add(toolbar);
        resultPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.add(resultPanel, BorderLayout.CENTER);
        JPanel tableHolder = new JPanel(new BorderLayout(0, 0));
        resultPanel.add(tableHolder, BorderLayout.CENTER);
        scrollPane = new JScrollPane();
        // Blit mode copies the visible pixels while scrolling instead of repainting the whole
        // viewport.
        scrollPane.getViewport().setScrollMode(javax.swing.JViewport.BLIT_SCROLL_MODE);
        tableHolder.add(scrollPane, BorderLayout.CENTER);
        // A caller-supplied table is kept as it is; only null gets a default GridTable.
        this.table = table != null ? table : new GridTable();
        this.table.setComparator(resources.getCollator());
        this.table.setMinRowHeight(16);
        this.table.setSelectionMode(prefs.getSelectionMode());
        this.table.setPopupHandler(this);
        // createSearchAction caches its action, so later calls return the same action this button
        // uses.
        searchButton = createToggleButton(createSearchAction());
        this.table.addMouseListener(new DoubleClickListener(this));
        this.table.addSelectionListener(new SelectionRefresher(this));
    }

    protected abstract String getSettingsKey();

    protected abstract void fillRow(FlaggedValue node);

    protected abstract void reloadData();

    protected abstract String getSearchKey();

    /**
     * Built on first call, then returned as is, so showSearchBar and hideSearchBar add and remove
     * the same component.
     */
    protected SearchBar getSearchBar() {
        if (searchBar == null) {
            searchBar = new SearchBar(application, this, getSearchKey());
            searchBar.setCommandKey("cs01");
            searchBar.setListener(this);
        }
        return searchBar;
    }

    protected Action createSearchAction() {
        if (searchAction == null) {
            searchAction = new ActionWrapper(this,
                                             bundle.lookup("main.action.search.name"),
                                             new ImageIcon(UiUtil.loadCachedImage("/resources/search16.png")));
            searchAction.putValue(Action.SHORT_DESCRIPTION,
                                  bundle.lookup("main.action.search.short_desc"));
            searchAction.putValue(Action.ACTION_COMMAND_KEY, "se00");
            setMnemonic(searchAction, "main.action.search");
        }
        return searchAction;
    }

    /**
     * The action has no name or icon; only its "cs01" command matters, and actionPerformed maps it
     * to clicking the search button.
     */
    protected Action getShowAllAction() {
        if (showAllAction == null) {
            showAllAction = new ActionWrapper(this);
            showAllAction.putValue(Action.ACTION_COMMAND_KEY, "cs01");
        }
        return showAllAction;
    }

    protected Action getOpenFileAction() {
        if (openFileAction == null) {
            Action a = new ActionWrapper(this,
                                         bundle.lookup("main.action.open_file.name"),
                                         openFileIcon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.action.open_file.short_desc"));
            a.putValue(Action.ACTION_COMMAND_KEY, "of02");
            a.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(prefs.getOpenFileShortcut()));
            setMnemonic(a, "main.action.open_file");
            openFileAction = a;
        }
        return openFileAction;
    }

    protected Action getOpenFolderAction() {
        if (openFolderAction == null) {
            Action a = new ActionWrapper(this,
                                         bundle.lookup("main.action.open_folder.name"),
                                         openFolderIcon);
            a.putValue(Action.SHORT_DESCRIPTION,
                       bundle.lookup("main.action.open_folder.short_desc"));
            a.putValue(Action.ACTION_COMMAND_KEY, "of03");
            a.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(prefs.getOpenFolderShortcut()));
            setMnemonic(a, "main.action.open_folder");
            openFolderAction = a;
        }
        return openFolderAction;
    }

    protected Action getCancelAction() {
        if (cancelAction == null) {
            Action a = new ActionWrapper(this, bundle.lookup("main.action.cancel.name"), cancelIcon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.action.cancel.short_desc"));
            a.putValue(Action.ACTION_COMMAND_KEY, "ca04");
            a.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(prefs.getCancelShortcut()));
            setMnemonic(a, "main.action.cancel");
            cancelAction = a;
        }
        return cancelAction;
    }

    /**
     * Reads a list of column names split on commas or spaces, for example "Subject, Size" gives
     * the tokens "Subject" and "Size". Names that getColumnIndex cannot resolve are dropped. If
     * the stored value is empty or no name resolves, defaultValue is returned unchanged.
     */
    protected int[] loadSearchColumns(SettingsStore ss, int[] defaultValue) {
        String s = ss.getString("searchIn", null);
        if (!TextUtils.isEmpty(s)) {
            StringTokenizer st = new StringTokenizer(s, ", ", false);
            IntList result = new IntList(table.getColumnCount());
            while (st.hasMoreTokens()) {
                String value = st.nextToken();
                int index = table.getColumnIndex(value);
                if (index >= 0) {
                    result.add(index);
                }
            }
            if (result.getSize() > 0) {
                return result.toArray();
            }
        }
        return defaultValue;
    }

    protected NzbTabbedPane getTabbedPane() {
        return application.getTabbedPane();
    }

    protected JToggleButton createToggleButton(Action action) {
        JToggleButton b = new JToggleButton(action);
        // Not focusable, so clicking the button leaves keyboard focus where it was, for example on
        // the table.
        b.setFocusable(false);
        // Copies the command from the action so actionPerformed can tell the buttons apart.
        b.setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
        b.addMouseListener(mouseListener);
        return b;
    }

    protected JButton createButton(Action action) {
        JButton b = new JButton(action);
        b.setFocusable(false);
        b.setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
        b.addMouseListener(mouseListener);
        ComponentUtil.setAccelerator(b, (KeyStroke) action.getValue(Action.ACCELERATOR_KEY));
        return b;
    }

    protected void addToToolbar(AbstractButton button) {
        ComponentUtil.addToBar(toolbar, button);
    }

    protected void addToolbarGap() {
        ComponentUtil.endGroup(toolbar);
    }

    protected JMenuItem createMenuItem(Action action) {
        JMenuItem mi = new JMenuItem();
        mi.setAction(action);
        mi.setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
        return mi;
    }

    /**
     * Uses the same "<title>.width" key that saveState writes.
     */
    protected int loadWidth(SettingsStore ss, String key, int defaultValue) {
        return ss.getInt(key + ".width", defaultValue);
    }

    /**
     * The value array is sized to the current column count; fillRow fills it in.
     */
    protected FlaggedValue createRow(Object source) {
        Object[] values = new Object[table.getColumnCount()];
        final FlaggedValue row = new FlaggedValue(values, source);
        fillRow(row);
        return row;
    }

    protected void updateActions() {
    }

    protected void showSearchBar() {
        SearchBar sb = getSearchBar();
        // Removing first keeps the bar from being added twice and puts it at index 0 even if it
        // was already showing.
        resultPanel.remove(sb);

        resultPanel.add(sb, BorderLayout.NORTH, 0);
        resultPanel.revalidate();
        // The focus request is queued to run after the pending layout from revalidate.
        EventQueue.invokeLater(new FocusRequester(this));
    }

    protected void hideSearchBar() {
        // Focus moves to the table before the bar is removed, so it does not stay on a component
        // that is leaving the panel.
        table.requestFocus();
        SearchBar sb = getSearchBar();
        resultPanel.remove(sb);
        resultPanel.validate();
    }

    protected void onDoubleClick() {
    }

    protected void toggleSearchBar() {
        if (searchButton.isSelected()) {
            showSearchBar();
        } else {
            hideSearchBar();
        }
    }

    protected void setMnemonic(Action action, String key) {
        char c = mnemonics.getMnemonic(key);
        // A '.' from the assigner means no mnemonic, and the action keeps whatever mnemonic it
        // already had.
        if (c != '.') {
            action.putValue(Action.MNEMONIC_KEY, new Integer(c));
        }
    }

    public int indexOfColumn(String name) {
        // Scans from the last column back, so when titles repeat the highest matching index wins;
        // returns -1 if none match.
        for (int i = table.getColumnCount() - 1; i >= 0; i--) {
            GridColumn column = table.getColumn2(i);
            if (TextUtils.equalsNullSafe(name, column.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    public void saveState() {
        GridColumn[] columns = table.getColumns();
        for (GridColumn column : columns) {
            String columnName = column.getTitle();
            // Columns with empty titles have no width saved, since their key would be just
            // ".width".
            if (!TextUtils.isEmpty(columnName)) {
                settingsStore.putInt(columnName + ".width", column.getWidth());
            }
        }
        // Only the first column with a nonzero group level is saved as the sort column; level 1
        // means ascending and any other nonzero level means descending.
        for (GridColumn column : columns) {
            if (column.getGroupLevel() != 0) {
                settingsStore.putString("sortBy", column.getTitle());
                boolean sortAscending = column.getGroupLevel() == 1;
                settingsStore.putBoolean("sortAscending", sortAscending);
                break;
            }
        }
        // Filter column indexes become titles joined by commas, for example indexes {0, 2} with
        // titles "Subject" and "Date" give "Subject,Date", which loadSearchColumns parses back.
        int[] searchAt = table.getFilterColumns();
        StringBuilder sb = new StringBuilder(64);
        for (int i : searchAt) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(columns[i].getTitle());
        }
        settingsStore.putString("searchIn", sb.toString());
        settingsStore.putInt("collatorStrength", collatorStrength);
    }

    protected void openFolders(Collection c) {
        if ((c != null) && (c.size() != 0)) {
            try {
                // A set of canonical paths, so two File objects naming the same folder open only
                // one window.
                final HashSet set = new HashSet(2 * c.size());
                for (Iterator i = c.iterator(); i.hasNext();) {
                    File file = (File) i.next();
                    // Null entries and paths that do not exist are skipped; if none remain,
                    // nothing is launched.
                    if ((file != null) && file.exists()) {
                        set.add(file.getCanonicalPath());
                    }
                }
                if (set.size() == 0) {
                    return;
                }
                boolean macOs = SystemUtils.isMacOs();
                boolean winOs = SystemUtils.isWindows();
                // Only Windows (explorer, with the path in quotes) and macOS (open) launch
                // anything; on other systems the method does nothing once the set is built.
                if (macOs || winOs) {
                    for (Iterator i = set.iterator(); i.hasNext();) {
                        final String canonicalFolderName = (String) i.next();
                        if (winOs) {
                            SystemUtils.startProcess(new String[]{
                                "explorer", "\"" + canonicalFolderName + "\""});
                        } else if (macOs) {
                            SystemUtils.startProcess(new String[]{"open", canonicalFolderName});
                        }
                    }
                }
            } catch (IOException e) {
                String str = resources.format(bundle, "main.message.open_folder_err", new Object[]{e.getMessage()});
                JOptionPane.showMessageDialog(getRootPane(),
                                              ComponentUtil.wrapMessage(str, this),
                                              bundle.lookup("main.message.open_folder_err_title"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Removes the files it routes elsewhere from the caller's collection, so c must support
     * Iterator.remove. Files accepted by FileTask go to openNzbFiles, then NZB-named files go to
     * openDroppedFiles, and whatever is left is opened by FileUtils. The FileTask check runs
     * first, so a file that passes both checks goes only to openNzbFiles.
     */
    protected void openFiles(Collection c) {
        if ((c != null) && (c.size() != 0)) {
            ArrayList downloadedFiles = null;
            for (Iterator i = c.iterator(); i.hasNext();) {
                File file = (File) i.next();
                if (FileTask.isSupportedFile(file.getName())) {
                    if (downloadedFiles == null) {
                        downloadedFiles = new ArrayList(c.size());
                    }
                    downloadedFiles.add(file);
                    i.remove();
                }
            }
            ArrayList cacheFiles = null;
            for (Iterator i = c.iterator(); i.hasNext();) {
                File file = (File) i.next();
                if (CacheSource.isNzbName(file.getName())) {
                    if (cacheFiles == null) {
                        cacheFiles = new ArrayList(c.size());
                    }
                    cacheFiles.add(file);
                    i.remove();
                }
            }
            if (c.size() > 0) {
                File[] files = new File[c.size()];
                c.toArray(files);
                FileUtils.openFiles(files);
            }
            if (downloadedFiles != null && downloadedFiles.size() > 0) {
                File[] files = new File[downloadedFiles.size()];
                downloadedFiles.toArray(files);
                application.getTabbedPane().openNzbFiles(files, false);
            }
            if (cacheFiles != null) {
                File[] files = new File[cacheFiles.size()];
                cacheFiles.toArray(files);
                application.getTabbedPane().openDroppedFiles(files);
            }
        }
    }

    /**
     * Sets the table's filter columns, the same indexes that saveState stores as "searchIn".
     */
    public void setPixels(int[] values) {
        table.setFilterColumns(values);
    }

    public String getLabel(int index) {
        return table.getColumn2(index).getText();
    }

    public GridTable getOwner() {
        return table;
    }

    public int getIndex() {
        return collatorStrength;
    }

    /**
     * Accepts only 0, 1, 2 and 5; any other value, for example 3, stores 0.
     */
    public void setIndex(int value) {
        switch (value) {
            case 0:
            case 5:
            case 1:
            case 2:
                collatorStrength = value;
                break;
            default:
                collatorStrength = 0;
                break;
        }
    }

    // Implementacja ActionListener
    public void actionPerformed(ActionEvent e) {
        // Compared with ==, which matches because the commands set on the actions and buttons are
        // the same interned literals.
        String cmd = e.getActionCommand();
        if (cmd == "se00") {
            // Commands are ignored while the panel is not on screen.
            if (isShowing()) {
                toggleSearchBar();
            }
        } else if (cmd == "cs01") {
            if (isShowing()) {
                // doClick flips the toggle and fires its "se00" action, so the search bar follows
                // the button's new state.
                searchButton.doClick();
            }
        }
    }

    public boolean handleMouse(MouseEvent e) {
        // Claims only popup-trigger events.
        return e.isPopupTrigger();
    }

    public JPopupMenu getPopupMenu() {
        // Each call builds a new menu; handle fills it through the shared builder.
        JPopupMenu popup = new JPopupMenu();
        final MenuBuilder mb = popupSupport;
        mb.setMenu(popup);
        handle(mb);
        return popup;
    }
}
