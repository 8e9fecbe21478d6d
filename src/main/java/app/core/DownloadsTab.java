/*
 * Builds the downloads tab on top of DownloadListPanel. The constructor lays out a toolbar,
 * defines eight table columns whose widths come from stored settings, and binds a window-wide
 * shortcut for the search button. Each action is created by its getter on first use and cached in
 * a field, so every caller shares one Action instance and its enabled state. updateActions runs
 * the base class update first and then enables or disables the selection-based actions together,
 * based on the table's selected-row count.
 */
package app.core;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Encapsulates the UI and logic behind the user interface that provides a 
 * view of files the user wants to download.
 */
public abstract class DownloadsTab extends DownloadListPanel {
    
    /**
     * Final toolbar buttons, each assigned once in the constructor; they are protected, so
     * subclasses can add listeners or change their state.
     */
    protected final JButton startButton;
    protected final JButton removeButton;
    protected final JButton removeAllButton;
    protected final JToggleButton pauseButton;

    /**
     * Cached actions; each stays null until its getter first runs and is then reused for the
     * lifetime of the tab.
     */
    private Action removeAction = null;
    private Action removeAllAction = null;
    private Action pauseAction = null;
    private Action moveUpAction = null;
    private Action moveDownAction = null;
    private Action moveTopAction = null;
    private Action moveBottomAction = null;

    /**
     * Constructs the downloads view and initializes all buttons and menu items.
     *
     * @param ctx application context.
     * @param mnemonics mnemonic group that contains the toolbar group.
     * @param settings user preferences.
     */
    public DownloadsTab(AppContext ctx, MnemonicAssigner mnemonics, 
        TooltipMouseListener settings) {
        // The base class receives a new DownloadsTableModel. The next two lines cast the inherited
        // table field to that type to set the initial sort to column 0 with direction 1.
        super(ctx, mnemonics, new DownloadsTableModel(), settings);
        ((DownloadsTableModel) table).setSortColumn(0);
        ((DownloadsTableModel) table).setSortDirection(1);
        
        // The toolbar order is fixed by these calls: start, remove and remove-all buttons, glue,
        // the pause toggle, more glue, then the search button as the last item. The start button
        // is built from the action returned by getCancelAction.
        startButton = createButton(getCancelAction());
        addToToolbar(startButton);
        removeButton = createButton(getRemoveAction());
        addToToolbar(removeButton);
        removeAllButton = createButton(getRemoveAllAction());
        addToToolbar(removeAllButton);
        // Glue takes up the spare toolbar width and separates the button groups.
        ComponentUtil.addGlue(toolbar);
        
        // Toggle buttons
        pauseButton = createToggleButton(getPauseAction());
        addToToolbar(pauseButton);
        
        // Add separators for spacing
        ComponentUtil.addGlue(toolbar);
        // The search button is inherited; only its tooltip is replaced here with download-specific
        // text before it is appended to the toolbar.
        searchButton.setToolTipText(bundle.lookup("main.action.search.dl_short_desc"));
        toolbar.add(searchButton);
        
        // Columns 0 and 1 are fixed 16-pixel icon columns with no property name. Columns 2 to 7
        // map to row properties through the name given as the second argument.
        GridColumn[] columns = new GridColumn[8];
        columns[0] = new GridColumn(
            downloadStatusIcon, 
            null, 
            16
        );
        // Icon columns cannot be sorted, use alignment 0 and are drawn by the shared iconProvider;
        // their tooltip supplies the column description.
        columns[0].setSortable(false);
        columns[0].setAlignment(0);
        columns[0].setRenderer(iconProvider);
        columns[0].setTooltip(bundle.lookup("main.table.col.dl_status"));
        columns[1] = new GridColumn(
            attachmentIcon, 
            null, 
            16
        );
        columns[1].setSortable(false);
        columns[1].setAlignment(0);
        columns[1].setRenderer(iconProvider);
        columns[1].setTooltip(bundle.lookup("main.table.col.file_type"));
        // Each data column passes its property name and a default width, for example 180 for
        // subject, to loadWidth together with settingsStore.
        columns[2] = new GridColumn(
            bundle.lookup("main.table.col.subject"),
            "subject",
            loadWidth(settingsStore, "subject", 180)
        );
        columns[3] = new GridColumn(
            bundle.lookup("main.table.col.file_name"),
            "fileName",
            loadWidth(settingsStore, "fileName", 160)
        );
        columns[4] = new GridColumn(
            bundle.lookup("main.table.col.progress"),
            "progress",
            loadWidth(settingsStore, "progress", 105)
        );
        // The progress column is drawn by a DualCellPainter constructed with 0 and 1000 instead of
        // the default renderer.
        columns[4].setRenderer(new DualCellPainter(0, 1000));
        columns[5] = new GridColumn(
            bundle.lookup("main.table.col.xfer_rate"),
            "rate",
            loadWidth(settingsStore, "rate", 85)
        );
        columns[6] = new GridColumn(
            bundle.lookup("main.table.col.xfer_bytes"),
            "bytesRead",
            loadWidth(settingsStore, "bytesRead",  120)
        );
        columns[7] = new GridColumn(
            bundle.lookup("main.table.col.dir"),
            "directory",
            loadWidth(settingsStore, "directory", 95)
        );
        // Every column, the icon columns included, is made non-clickable after it is built; the
        // loop order has no effect on the result.
        for (int i = columns.length - 1; i >= 0; --i)
            columns[i].setClickable(false);

        // The columns are installed before the table and its header are placed in the scroll pane.
        table.setColumns(columns);
        // Search filtering is given columns 2 and 3 (subject and file name) as the default array,
        // passed to loadSearchColumns together with the stored settings.
        table.setFilterColumns(loadSearchColumns(settingsStore, new int[] {
            2, 3 // news entry subject, attachment filename
        }));
        scrollPane.getViewport().setView(table);
        scrollPane.setColumnHeaderView(table.getHeader());
        // Pins the two 16-pixel icon columns to their width.
        ComponentUtil.fixColumnWidth(table, 0);
        ComponentUtil.fixColumnWidth(table, 1);
        
        ActionMap actionMap = getActionMap();
        // WHEN_IN_FOCUSED_WINDOW makes the binding fire while any component in the window has
        // focus, not only while this panel does.
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Window-wide shortcut for the toggle action
        KeyStroke fnAccel = ComponentUtil.toKeyStroke(this.prefs.getSearchShortcut());
        // If the stored search shortcut yields no KeyStroke, no binding is made and the button
        // shows no accelerator. Otherwise the stroke maps to the name cs01 in the input map, that
        // name maps to the show-all action, and the button displays the same stroke.
        if (fnAccel != null) {
            actionMap.put("cs01", getShowAllAction());                
            inputMap.put(fnAccel, "cs01");
            ComponentUtil.setAccelerator(searchButton, fnAccel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSettingsKey() {
        return "DownloadsTable";
    }

    /**
     * Returns the action that removes selected files from the view.
     *
     * @return action to remove selected files.
     */
    protected Action getRemoveAction() {
        // Built on the first call and cached, so the toolbar button and any other user of this
        // action share one instance. The accelerator comes from the clear shortcut preference, and
        // setMnemonic is given the key prefix main.action.remove.
        if (removeAction == null) {
            Action action = new ActionWrapper(this, 
                bundle.lookup("main.action.remove.name"),
                clearIcon
            );
            action.putValue(
                Action.SHORT_DESCRIPTION, 
                bundle.lookup("main.action.remove.short_desc")
            );
            action.putValue(
                Action.ACTION_COMMAND_KEY, 
                "cc36"
            );
            action.putValue(
                Action.ACCELERATOR_KEY, 
                ComponentUtil.toKeyStroke(prefs.getClearShortcut())
            );
            setMnemonic(action, "main.action.remove");
            // The field is assigned only after the action is fully configured.
            removeAction = action;
        }
        return removeAction;
    }
    
    /**
     * Returns the action that clears the view of all files.
     *
     * @return action to remove all files from the view.
     */
    protected Action getRemoveAllAction() {
        // Follows the same pattern as getRemoveAction, but uses the clear-all shortcut preference,
        // the clear-all icon and command key ca37.
        if (removeAllAction == null) {
            Action action = new ActionWrapper(this,
                bundle.lookup("main.action.remove_all.name"),
                clearAllIcon
            );
            action.putValue(
                Action.SHORT_DESCRIPTION, 
                bundle.lookup("main.action.remove_all.short_desc")
            );
            action.putValue(
                Action.ACTION_COMMAND_KEY, 
                "ca37"
            );
            action.putValue(
                Action.ACCELERATOR_KEY, 
                ComponentUtil.toKeyStroke(prefs.getClearAllShortcut())
            );
            setMnemonic(action, "main.action.remove_all");
            removeAllAction = action;
        }
        return removeAllAction;
    }

    /** 
     * Returns the action that pauses file downloads.
     *
     * @return action to pause file downloads.
     */
    protected Action getPauseAction() {
        // Unlike the other actions, pause gets no accelerator. Its icon is loaded from a
        // class-path resource through UiUtil.loadCachedImage.
        if (pauseAction == null) {
            Action action = new ActionWrapper(this,
                bundle.lookup("main.action.pause.name"),
                new ImageIcon(UiUtil.loadCachedImage("/resources/pause.png"))
            );
            action.putValue(
                Action.SHORT_DESCRIPTION, 
                bundle.lookup("main.action.pause.short_desc")
            );
            action.putValue(
                Action.ACTION_COMMAND_KEY, 
                "pc38"
            );
            setMnemonic(action, "main.action.pause");
            pauseAction = action;
        }
        return pauseAction;
    }
    
    /**
     * Returns the action that moves the selected files one element up.
     * 
     * @return action for moving selected files one element up.
     */
    protected Action getMoveUpAction() {
        // This getter stores the new action in the field before configuring it, while the others
        // assign it last; either way the result is the same once the method returns.
        if (moveUpAction == null) {
            moveUpAction = new ActionWrapper(this, 
                bundle.lookup("main.action.up.name"),
                upIcon
            );
            moveUpAction.putValue(
                Action.SHORT_DESCRIPTION, 
                bundle.lookup( "main.action.up.short_desc")
            );
            moveUpAction.putValue(
                Action.ACTION_COMMAND_KEY, 
                "uc30"
            );
            moveUpAction.putValue(
                Action.ACCELERATOR_KEY,
                ComponentUtil.toKeyStroke(prefs.getUpShortcut())
            );
            setMnemonic(moveUpAction, "main.action.up");
        }
        return moveUpAction;
    }
    
    /**
     * Returns the action that moves the selected files one element down.
     * 
     * @return action for moving selected files one element down.
     */
    protected Action getMoveDownAction() {
        // Mirrors getMoveUpAction with the down icon, the down shortcut preference and command key
        // dc31.
        if (moveDownAction == null) {
            moveDownAction = new ActionWrapper(this, 
                bundle.lookup("main.action.down.name"),
                downIcon
            );
            moveDownAction.putValue(
                Action.SHORT_DESCRIPTION, 
                bundle.lookup("main.action.down.short_desc")
            );
            moveDownAction.putValue(
                Action.ACTION_COMMAND_KEY, 
                "dc31"
            );
            moveDownAction.putValue(
                Action.ACCELERATOR_KEY,
                ComponentUtil.toKeyStroke(prefs.getDownShortcut())
            );
            setMnemonic(moveDownAction, "main.action.down");
        }
        return moveDownAction;
    }
    
    /**
     * Returns the action that moves the selected files to the top of the table.
     * 
     * @return action for moving selected files to top.
     */
    protected Action getMoveTopAction() {
        // Cached like the others; it uses the top icon, the top shortcut preference and command
        // key tc32.
        if (moveTopAction == null) {
            Action action = new ActionWrapper(this, 
                bundle.lookup("main.action.top.name"),
                topIcon
            );
            action.putValue(
                Action.SHORT_DESCRIPTION,
                bundle.lookup("main.action.top.short_desc")
            );
            action.putValue(
                Action.ACTION_COMMAND_KEY, 
                "tc32"
            );
            action.putValue(
                Action.ACCELERATOR_KEY,
                ComponentUtil.toKeyStroke(prefs.getTopShortcut())
            );
            setMnemonic(action, "main.action.top");
            moveTopAction = action;
        }
        return moveTopAction;
    }
    
    /**
     * Returns the action to move the selected files to the bottom of the 
     * table.
     * 
     * @return action for moving selected files to bottom.
     */
    protected Action getMoveBottomAction() {       
        // Cached like the others; it uses the bottom icon, the bottom shortcut preference and
        // command key bc33.
        if (moveBottomAction == null) {
            Action action = new ActionWrapper(this, 
                bundle.lookup("main.action.bottom.name"),
                bottomIcon
            );
            action.putValue(
                Action.SHORT_DESCRIPTION,
                bundle.lookup("main.action.bottom.short_desc")
            );
            action.putValue(
                Action.ACTION_COMMAND_KEY, 
                "bc33"
            );
            action.putValue(
                Action.ACCELERATOR_KEY,
                ComponentUtil.toKeyStroke(prefs.getBottomShortcut())
            );
            setMnemonic(action, "main.action.bottom");
            moveBottomAction = action;
        }
        return moveBottomAction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateActions() {
        // The base class update runs first; this override then sets the selection-based actions.
        super.updateActions();

        // Actions on selected rows are enabled only while rows are selected
        boolean enabled = table.getSelectedCount() > 0;
        // Calling the getters here creates any action not yet built. Remove-all and pause do not
        // depend on the selection and are left untouched. With no rows selected, all seven listed
        // actions are disabled.
        getRemoveAction().setEnabled(enabled);
        getMoveUpAction().setEnabled(enabled);
        getMoveDownAction().setEnabled(enabled);
        getMoveTopAction().setEnabled(enabled);
        getMoveBottomAction().setEnabled(enabled);
        getOpenFileAction().setEnabled(enabled);
        getOpenFolderAction().setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getPixels() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // results.
        return new int[] { 2, 3, 7 };
    }

}
