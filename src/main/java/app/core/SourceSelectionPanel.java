/*
 * A Swing control panel pairing a server combo box with a combo of TaskProgress items, plus go and
 * stop buttons. In both combos, index 0 is a placeholder that the getters report as no selection.
 * The constructor installs the models and picks index 0 before adding item listeners, so that
 * setup fires no listener. The state, model, add and remove callbacks all end in updateButtons,
 * which derives enablement from the controller's busy flag and the selected TaskProgress.
 */
package app.core;

import javax.swing.Timer;

public class SourceSelectionPanel
    extends ControlPanel {
    /**
     * Server store from the context, indexed by selectFromConfig.
     */
    protected final ServerList config;

    protected final Timer refreshTimer;

    protected boolean updating=false;
    protected boolean pendingSelection=false;

    protected boolean initialized=false;

    int lastIndex=-1;

    protected final JobQueue history;

    boolean selectionChanged=false;
    boolean dirty=false;

    public SourceSelectionPanel(
        AppContext context,
        TooltipMouseListener tooltipPanel, MnemonicAssigner toolbarButtonMap,
        ArticleTabPanel articleTabs) {
        super(
            context, tooltipPanel, toolbarButtonMap, 
            articleTabs);

        this.config=
            context.getConfigStore();
        this.history=
            context.getJobQueue();

        // One-shot timer: after being started it fires once, 500 ms later, into a
        // PendingActionListener built around this panel.
        this.refreshTimer=
            new Timer(500,
                      new PendingActionListener(this));
        this.refreshTimer.setRepeats(false);

        // set the models before adding listeners, to avoid firing events
        this.serverCombo.setModel(
            new ServerComboModel(this));
        this.newsgroupCombo.setModel(
            new PopupItemModel(this));
        this.serverCombo.setSelectedIndex(0);
        this.newsgroupCombo.setSelectedIndex(0);

        clearSelectionModel();
        clearProviderModel();

        this.serverCombo.addItemListener(
            new SelectionWatcher(this));
        this.newsgroupCombo.addItemListener(
            new CheckBoxListener(this));

        // Set only after models and listeners are in place.
        this.initialized=true;
    }

    /**
     * Returns the currently selected server, or null if none.
     */
    public NewsServer getSelectedItem() {
        // Index 0 is the placeholder, so this returns null even though the combo holds an object
        // there.
        if (this.serverCombo.getSelectedIndex()==0)
            return null;
        return (NewsServer)this.serverCombo.getSelectedItem();
    }

    public void setSelectedItem(NewsServer server) {
        if (server!=null)
            this.serverCombo.setSelectedItem(server);
        else
            this.serverCombo.setSelectedIndex(0);
    }

    protected void selectFromConfig(int index) {
        setSelectedItem(this.config.getServer(index));
    }

    public Newsgroup getSelectedEngine() {
        Object target=this.newsgroupCombo.getSelectedItem();
        // Resolves the selected item's label to a Newsgroup through the executor; null when no
        // TaskProgress is selected.
        if (target!=null && (target instanceof TaskProgress)) {
            String key=((TaskProgress)target).getLabel();
            Newsgroup desk=
                this.context.getExecutor().findGroup(key);
            return desk;
        }
        return null;
    }

    public TaskProgress getSelectedProvider() {
        Object target=this.newsgroupCombo.getSelectedItem();
        if (target!=null && (target instanceof TaskProgress)) {
            return (TaskProgress)target;
        }
        return null;
    }

    public void selectByName(String key) {
        if (TextUtils.isEmpty(key)) {
            this.newsgroupCombo.setSelectedIndex(0);
            return;
        }
        TaskProgress progress=getSelectedProvider();
        // Returns early when the key is already selected, so the combo is not set again.
        if (progress!=null && key.equals(progress.getLabel()))
            return;

        PopupItemModel model=
            (PopupItemModel)this.newsgroupCombo.getModel();
        int index=0;
        // Scans from the last item down to index 1 and stops at the highest matching label; with
        // items [placeholder, "a", "b"], "b" selects 2 and an unknown key leaves index 0.
        for (int i=model.getSize()-1;i>0;i--)
            if (key.equals(((TaskProgress)
                            model.getElementAt(i)).getLabel())) {
                index=i;
                break;
            }
        this.newsgroupCombo.setSelectedIndex(index);
    }

    public DownloadOptions getSelectionState() {
        HeaderOptionsPanel panel=getHeaderOptions();
        return panel.buildSettings();
    }

    public void loadFromSettings() {
        final Settings2 s=this.context.getFilterManager();
        // Restores the server first, then the newsgroup by name.
        selectFromConfig(s.getSelectedServerId());
        selectByName(s.getSelectedNewsgroup());
    }

    public void clearSelectionModel() {
        ((ServerComboModel)this.serverCombo.getModel()).refresh();
    }

    public void clearProviderModel() {
        ((PopupItemModel)this.newsgroupCombo.getModel()).reload();
    }

    /**
     * Enables or disables buttons based on the current state.
     *
     * @see #onStateChanged
     */
    public void updateButtons() {
        boolean searching=this.controller.isBusy();
        TaskProgress progress=getSelectedProvider();
        // Go needs an idle controller and a selected TaskProgress that is set and has a count
        // above 0; stop and the combos are active only in the opposite busy state.
        this.goButton.setEnabled(
            searching==false &&
            progress!=null &&
            ! progress.isUnset() &&
            progress.getCount()>0);
        this.stopButton.setEnabled(
            searching);
        this.serverCombo.setEnabled(
            ! searching);
        this.newsgroupCombo.setEnabled(
            ! searching);
    }

    public void reloadItems() {
        ((PopupItemModel)this.newsgroupCombo.getModel()).scheduleUpdate(true);
    }

    /**
     * Updates the buttons based on the current state.
     *
     * @see #updateButtons
     */
    public void onStateChanged() {
        updateButtons();
    }

    public void onModelChanged() {
        updateButtons();
    }

    protected void onAddClicked() {
        this.controller.refresh();
        this.context.getMenuBar().updateEnablement();
        this.headerOptions.updateFromModel();
        // Buttons are updated last, so that they see the refreshed controller and options state.
        updateButtons();
    }

    protected void onRemoveClicked() {
        this.context.getMenuBar().updateAll();
        this.headerOptions.updateFromModel();
        updateButtons();
        
        NewsServer server=getSelectedItem();
        // After the refresh, opens the action dialog for the selected server, if there is one.
        if (server!=null)
            ActionDialogs.show(
                this.context,server);
    }

}
