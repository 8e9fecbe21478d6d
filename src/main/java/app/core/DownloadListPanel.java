package app.core;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base for tab panels listing downloadable items. Subclasses supply the rows, the items and
 * downloads behind them, and the actual download call.
 */
public abstract class DownloadListPanel extends BaseSearchPanel implements TabContent, StreamOpener, PdEventHandler {

    protected final static FixedSizeIcon iconSize = new FixedSizeIcon(16, 16);

    /** Bottom panel holding the status label. */
    protected final JPanel panel;
    protected final JLabel label;

    protected Newsgroup folder = null;

    protected int focusIndex = -1;

    private Action downloadAction = null;
    private Action downloadFirstAction = null;
    private Action downloadToAction = null;
    private Action propertiesAction = null;

    protected final Object[] messageArgs = new Object[8];

    private final HashSet pending = new HashSet(16);

    protected final FileListRenderer handler;

    /** Supports <code>TabContent</code> listeners. */
    private final PropertyChangeSupport changeSupport;

    /** Tab icon. May be null. */
    private Icon icon = null;


    /**
     * Creates a new search panel.
     *
     * @param  context         the application context
     * @param  viewContext     the view context
     * @param  searchList      the table of this panel
     * @param  headerSettings  the header settings
     */
    public DownloadListPanel(AppContext context,
                                MnemonicAssigner viewContext,
                                GridTable searchList,
                                TooltipMouseListener headerSettings) {
        super(context, viewContext, searchList, headerSettings);

        this.changeSupport = new PropertyChangeSupport(this);
        this.handler = new FileListRenderer(context, this);
        this.table.setCellStyler(this.handler);

        this.panel = new JPanel(new BorderLayout(5, 0));
        this.panel.setOpaque(false);
        this.panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        this.centerPanel.add(this.panel, BorderLayout.SOUTH);

        this.label = new JLabel();
        this.panel.add(this.label, BorderLayout.CENTER);

    }


    /**
     * Updates the cells of the specified row.
     *
     * @param  row  the row index in the data grid
     */
    @Override
    protected abstract void fillRow(FlaggedValue row);

    /**
     * Returns the total size of the search result.
     *
     * @return  the size in bytes
     */
    public abstract long getTotalBytes();

    /**
     * Downloads all items of the specified grid rows into a single folder.
     *
     * @param  rows      the selected row indices
     * @param  folder    the destination directory
     */
    protected abstract void downloadFiles(int[] rows, boolean markRead, File folder);

    /**
     * Returns the item represented by a specific row within this list.
     *
     * @param  row       the row index
     * @return  the item the row is based on
     */
    protected abstract ArticleStatus getItemAt(int row, boolean searched);

    /**
     * Returns the download represented by a specific row within this list.
     *
     * @param  row       the row index
     * @return  the download the row is based on
     */
    protected abstract Download getDownloadAt(int row, boolean searched);

    /**
     * Notifies of a change in the item of the specified row.
     *
     * @param  row  the updated row
     */
    protected abstract void notifyItemChanged(FlaggedValue row);

    /**
     * Returns the item represented by a specific row.
     *
     * @return  the item of the row
     */
    protected ArticleStatus getItem(int row) {
        return getItemAt(row, false);
    }

    /** Returns the downlad represented by a specific row. */
    protected Download getDownload(int row) {
        return getDownloadAt(row, false);
    }

    protected boolean isOptionSelected() {
        return this.searchButton.isSelected();
    }

    protected Action getDownloadAction() {
        if (this.downloadAction == null) {
            // actionPerformed compares this command with ==, so it must stay the same string
            // literal as the one tested there. The same applies to "df06", "dt07" and "pr08".
            this.downloadAction = new ActionWrapper(this, bundle.lookup("main.action.download.name"), downloadIcon);
            this.downloadAction.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.action.download.short_desc"));
            this.downloadAction.putValue(Action.ACTION_COMMAND_KEY, "do05");
            this.downloadAction.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(this.prefs.getDownloadShortcut()));
            setMnemonic(downloadAction, "main.action.download");
        }
        return this.downloadAction;
    }

    protected Action getDownloadFirstAction() {
        if (this.downloadFirstAction == null) {
            this.downloadFirstAction = new ActionWrapper(this, bundle.lookup("main.action.download_first.name"), downloadIcon);
            this.downloadFirstAction.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.action.download_first.short_desc"));
            this.downloadFirstAction.putValue(Action.ACTION_COMMAND_KEY, "df06");
            this.downloadFirstAction.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(this.prefs.getDownloadFirstShortcut()));
            setMnemonic(downloadFirstAction, "main.action.download_first");
        }
        return this.downloadFirstAction;
    }

    protected Action getDownloadToAction() {
        if (this.downloadToAction == null) {
            Action action = new ActionWrapper(this, bundle.lookup("main.action.download_to.name"), downloadToIcon);
            action.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.action.download_to.short_desc"));
            action.putValue(Action.ACTION_COMMAND_KEY, "dt07");
            setMnemonic(action, "main.action.download_to");
            this.downloadToAction = action;
        }
        return this.downloadToAction;
    }

    protected Action getPropertiesAction() {
        if (this.propertiesAction == null) {
            Action action = new ActionWrapper(this, bundle.lookup("main.action.properties.name"), infoIcon);
            action.putValue(Action.SHORT_DESCRIPTION, bundle.lookup("main.action.properties.short_desc"));
            action.putValue(Action.ACTION_COMMAND_KEY, "pr08");
            setMnemonic(action, "main.action.properties");
            this.propertiesAction = action;
        }
        return this.propertiesAction;
    }

    /**
     * Gathers all folders which are references by the currently active list.
     *
     * @param  target  the set that receives the folders
     * @return  the set of folders
     */
    public Set collectFolders(Set target) {
        // Only consecutive rows with the same folder instance are skipped. The Set removes any
        // duplicates that remain.
        GridTable list = this.table;
        Newsgroup last = null;
        // Walks the displayed rows with searched=true, so only rows currently shown are counted.
        for (int row = list.getDisplayedRowCount()-1; row >= 0; --row) {
            Newsgroup folder = this.getItemAt(row, true).getFolder();
            if (folder != last) {
                target.add(folder);
                last = folder;
            }
        }
        return target;
    }

    /**
     * Updates the icon of the current tab.
     *
     * @param  icon  the new icon or <code>null</code> to unset it
     */
    protected void setIcon(Icon icon) {
        // Compares by reference and fires "pi0" only on an actual change. Tab listeners must use
        // this property name.
        if (this.icon != icon) {
            Icon oldIcon = this.icon;
            this.icon = icon;
            fireChange("pi0", oldIcon, icon);
        }
    }

    /**
     * Returns null for an empty selection, otherwise one directory per run of equal rows.
     */
    protected List getDownloadFolders() {
        int[] selection = this.table.getSelectedIndices();
        if (selection == null || selection.length == 0) {
            return null;
        }
        ArrayList result = new ArrayList(selection.length);
        ItemInfo itemCache = null;
        StorageManager updateChecker = this.application.getStorageManager();
        this.application.getNavigator();
        File lastDir = null;
        for (int row : selection) {
            File dir = null;
            ArticleStatus item = getItem(row);
            // Items at stage 0 always use their folder's output directory. Other stages prefer the
            // download's file or the parent of the tracked name.
            if (item.getStage() != 0) {
                Download download = getDownload(row);
                if (download != null) {
                    dir = download.getFile();
                } else {
                    if (itemCache == null) itemCache = new ItemInfo();
                    if (updateChecker.deleteTracked(item, itemCache)) {
                        String name = itemCache.getName();
                        if (!TextUtils.isEmpty(name)) {
                            dir = new File(name).getParentFile();
                        }
                    }
                }
            }
            if (dir == null) {
                dir = item.getFolder().getOutputFile();
            }
            // Only adjacent duplicates collapse, so directories A, A, B, A yield A, B, A.
            if (!dir.equals(lastDir)) {
                result.add(dir);
                lastDir = dir;
            }
        }
        return result;
    }

    /** Enables or disables the actions depending on the selection. */
    @Override
    protected void updateActions() {
        int count = this.table.getSelectedCount();
        boolean enable = count > 0;
        this.getDownloadAction().setEnabled(enable);
        this.getDownloadFirstAction().setEnabled(enable);
        this.getDownloadToAction().setEnabled(enable);
        this.getCancelAction().setEnabled(enable);
        this.getShowAllAction().setEnabled(enable);
        this.getOpenFileAction().setEnabled(enable);
        // Properties show a single item, so the action needs exactly one selected row.
        this.getPropertiesAction().setEnabled(count == 1);
    }

    protected void confirmDownload(boolean sequential) {
        int count = this.table.getSelectedCount();
        if (count == 0) return;

        FlagBindingM flags = new FlagBindingM(this);
        NzbTabbedPane settings = getTabbedPane();
        // The dialog receives the selection count for its message. Nothing is downloaded unless it
        // returns true.
        boolean ok = settings.confirmWithOption(flags, "main.message.confirm_download", count);
        if (ok) {
            download(sequential, null);
        }
    }

    /**
     * Downloads the selected items into a directory chosen by the user.
     */
    protected void chooseDownloadDir() {
        // -1 means nothing is selected. The chooser starts at the folder of the last selected
        // item.
        if (this.table.getLastSelectedIndex() == -1) return;

        ArticleStatus item = getItem(this.table.getLastSelectedIndex());
        DownloadDirDialog chooser = new DownloadDirDialog(this.application, item.getFolder());

        ComponentDialog cd = new ComponentDialog(chooser);
        cd.showDialog(getRootPane());

        if (cd.getResult() == JOptionPane.OK_OPTION) {
            // Downloads into a chosen directory always run in non-sequential mode.
            download(false, chooser.getDirectory());
        }
    }

    /**
     * Downloads the selected rows.
     *
     * @param  sequential  the download mode passed on for the rows
     * @param  dir         the destination directory or <code>null</code>
     *                     to use the target directories of the items
     */
    protected void download(boolean sequential, File dir) {
        int[] rows = this.table.getSelectedIndices();
        if (rows.length == 0) return;

        // A null directory lets each item go to its own target, grouped by downloadIndices.
        if (dir == null) {
            downloadIndices(rows, sequential);
        } else {
            downloadFiles(rows, sequential, dir);
        }
    }

    /** Groups the rows by target directory and downloads each group. */
    protected void downloadIndices(int[] rows, boolean sequential) {
        if (rows.length == 0) return;

        // Keys are File objects compared by File.equals, so two spellings of one path form
        // separate groups.
        HashMap targets = new HashMap(rows.length);

        IntList indices;

        for (int index : rows) {
            ArticleStatus item = getItemAt(index, false);
            File outputFile = item.getTargetFile();
            indices = (IntList)targets.get(outputFile);
            if (indices == null) {
                indices = new IntList(rows.length);
                targets.put(outputFile, indices);
            }
            indices.add(index);
        }

        Set files = targets.keySet();
        // With a single target, the original rows array is passed on unchanged and in selection
        // order.
        if (files.size() == 1) {
            File outFile = (File)files.iterator().next();
            downloadFiles(rows, sequential, outFile);
        } else {
            // Every target is checked before any download starts. One unwritable directory aborts
            // the whole batch.
            for (File outFile : (Set<File>)files) {
                if (!ensureWritable(outFile)) return;
            }
            for (File outFile : (Set<File>)files) {
                indices = (IntList)targets.get(outFile);
                assert indices != null;
                downloadFiles(indices.toArray(), sequential, outFile);
            }
        }
    }

    /** Creates the directory if needed and reports an error if it is not writable. */
    protected boolean ensureWritable(File dir) {
        boolean ok = true;
        // mkdirs also creates missing parent directories.
        if (!dir.exists()) {
            ok = dir.mkdirs();
        }
        if (!ok || !dir.canWrite()) {
            Object[] args = { dir.getPath() };
            // The message is formatted twice: first the path goes into the access error, then that
            // text goes into the generic error.
            args[0] = resources.format(bundle.lookup("main.message.dir_access_err"), args);
            JOptionPane.showMessageDialog(this, resources.format(bundle.lookup("main.message.err"), args), bundle.lookup("main.message.dl_err"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Displays the properties of the selected item.
     */
    protected void showProperties() {
        if (this.table.getSelectedCount() != 1) return;

        ArticleStatus item = getItem(this.table.getLastSelectedIndex());
        PropertiesPanel content = new PropertiesPanel(this.application, item);
        FilterDialog dialog = new FilterDialog(content);
        dialog.showDialog3(getRootPane(), true);
    }

    /**
     * Opens the files of all selected rows.
     */
    @Override
    protected void onDoubleClick() {
        if (this.table.getSelectedCount() > 0) {
            collectFiles(this.table.getSelectedIndices());
        }
    }

    /**
     * Collects the files of the specified table rows and opens them.
     *
     * @param  files  the indices of the table values supposed
     *                to represent files
     */
    protected void collectFiles(int[] files) {
        if (files == null || files.length == 0) return;

        ArrayList filter = new ArrayList(4);
        ItemInfo itemCache = null;
        StorageManager updateChecker = this.application.getStorageManager();
        FileTypeRegistry navigator = this.application.getNavigator();

        for (int i = 0; i < files.length; i++) {
            ArticleStatus item = getItem(files[i]);
            // Only stage 5 items are opened. Rows at other stages are ignored.
            if (item.getStage() == 5) {
                Download download = getDownload(files[i]);
                if (download != null) {
                    File[] downloaded = download.getFiles();
                    if (downloaded != null) {
                        for (File part : downloaded) {
                            addIfReadable(part, filter, navigator);
                        }
                    }
                } else {
                    if (itemCache == null) itemCache = new ItemInfo();
                    if (updateChecker.deleteTracked(item, itemCache)) {
                        String name = itemCache.getName();
                        if (!TextUtils.isEmpty(name)) {
                            addIfReadable(new File(name), filter, navigator);
                        }
                    }
                }
            }
        }
        // Called even when no file passed the filter.
        this.openFiles(filter);
    }

    private static void addIfReadable(File part, ArrayList filter, FileTypeRegistry navigator) {
        // Missing or unreadable files and names with an unsafe extension are never handed to
        // openFiles.
        if (!part.exists() || !part.canRead()) {
            return;
        }
        if (navigator.isUnsafeName(part.getName())) {
            return;
        }
        filter.add(part);
    }

    /**
     * Creates a menu item for the specified action.
     *
     * @param  action  the action that the menu item is based upon
     *                 and that gets notified when the item is
     *                 selected
     * @return  the created menu item
     */
    @Override
    protected JMenuItem createMenuItem(Action action) {
        JMenuItem item = super.createMenuItem(action);
        // The cancel action gets a menu-specific label. Other actions keep the text from the
        // superclass.
        if (action == this.getCancelAction()) {
            item.setText(bundle.lookup("main.action.cancel.name_menu"));
        }
        return item;
    }

    /**
     * Resets the download stage of all listed items
     * which are not downloading.
     */
    public void clearPending() {
        GridTable list = this.table;
        boolean dirty = false;

        int count = list.getDisplayedRowCount();
        for (int i = 0; i < count; i++) {
            FlaggedValue row = list.getDisplayedRow(i, true);
            ArticleStatus item = create(row);
            // Downloading items and items already at stage 0 are left untouched.
            if (item.isDownloading() || item.getStage() == 0) {
                continue;
            }
            item.setStage(0);
            fillRow(row);
            dirty = true;
        }

        // Repaints once, and only when at least one row changed.
        if (dirty) {
            list.repaint();
        }
    }

    /**
     * Passes the specified files to the renderer for highlighting.
     *
     * @param  filter  the files to highlight
     */
    public void setFilter(Set filter) {
        this.handler.setHighlights(filter);
    }

    public void refreshFilter() {
        this.handler.refresh();
    }

    private void fireChange(String name, Object oldValue, Object newValue) {
        this.changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    ///////////////////////////////////////////////////////
    // ACTIONLISTENER METHODS
    //////////////////////////////////////////////////////

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        if (cmd == "do05") {
            // Commands are ignored while this panel is not showing. Without this check, an
            // accelerator could act on a hidden tab's selection.
            if (isShowing()) {
                confirmDownload(false);
            }
        } else if (cmd == "df06") {
            if (isShowing()) {
                confirmDownload(true);
            }
        } else if (cmd == "dt07") {
            if (isShowing()) {
                chooseDownloadDir();
            }
        } else if (cmd == "pr08") {
            if (isShowing()) {
                showProperties();
            }
        } else {
            // Unknown commands go to the superclass.
            super.actionPerformed(ev);
        }
    }


    public String getTitle() {
        // Shows the displayed row count and the formatted total size.
        return resources.format(bundle, "main.search.label.stats", new Object[] { table.getDisplayedRowCount(), resources.formatSize(this.getTotalBytes()) });
    }


    public JComponent asComponent() {
        return this;
    }


    public void setPaintRowLines(boolean paintRowLines) {
        this.table.setShowGrid(paintRowLines);
    }


    /**
     * Updates the file type of all listed items and
     * notifies of the affected rows.
     */
    public void reload() {
        GridTable grid = this.table;
        FileTypeRegistry navigator = this.application.getNavigator();
        // FileTypeRegistry.getType asserts the event dispatch thread, so reload must run there.
        // Only rows whose type changed are notified.
        for (int i = grid.getDisplayedRowCount()-1; i >= 0; --i) {
            ArticleStatus item = getItemAt(i, true);
            int type = navigator.getType(item).getType();
            if (type != item.getStatus()) {
                item.setStatus(type);
                notifyItemChanged(grid.getDisplayedRow(i, true));
            }
        }
    }


    public PdEventHandler getActiveList() {
        return this;
    }


    public Icon getTabIcon() {
        return this.icon;
    }


    public void addTabListener(PropertyChangeListener l) {
        this.changeSupport.addPropertyChangeListener(l);
    }


    public void removeTabListener(PropertyChangeListener l) {
        this.changeSupport.removePropertyChangeListener(l);
    }


    /**
     * Never vetoes closing this tab.
     */
    public void confirmClose() throws LoadException {
        // no-op
    }


    public void refresh() {
        // no-op
    }

}
