package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class HeaderOptionsPanel extends TitledClosablePanel implements Icons {
    // child GUI components
    protected final JLabel statusLabel;
    protected final JLabel totalLabel;
    protected final JLabel activeLabel;
    protected final JLabel newLabel;
    protected final JLabel downloadedLabel;
    protected final JLabel selectedLabel;
    protected final DownloadListView rangeList;
    protected final JTextField filterField;
    protected final JButton resetButton;
    protected final JCheckBox discardCompletedBox;
    protected final JCheckBox discardIncompleteBox;
    protected final OptionsLink selectAllButton;
    protected final OptionsLink selectNoneButton;
    protected final OptionsLink refreshButton;
    protected final OptionsLink filterOptionsButton;
    protected final OptionsLink filterClearButton;
    protected final OptionsLink discardAllButton;
    protected final OptionsLink discardNoneButton;
    protected final BorderedContainer cardPanel;

    // configuration
    protected final AppContext session;
    protected final ArticleTabPanel dataSource;
    protected final LocaleProperties bundle;

    // current selection
    private NewsServer currentSource = null;
    private Newsgroup currentSelection = null;
    private TaskProgress currentRange = null;
    private NewsServer pendingSource = null;
    private Newsgroup pendingSelection = null;
    private CacheKey currentView = null;
    private String errorMessage = null;
    private final Segment scratchRange = new Segment();

    // state: 0 = no selection, 1 = loading, 2 = loaded, 3 = error
    private int state = 0;
    private final RangeFilter emptyFilter = new SentinelFilter();
    private final RangeFilter matchFilter;
    private final Object[] formatArgs = new Object[4];
    private final ChildState snapshot = new ChildState(this);

    public HeaderOptionsPanel(AppContext session, ArticleTabPanel dataSource, String title) {
        super(session.getBundles(), title, optionsIcon);
        this.session = session;
        this.dataSource = dataSource;
        this.bundle = this.resources.getBundle("/bundles/zenrero");
        this.matchFilter = new DownloadedFilter(this);
        this.contentPane.setLayout(new FormLayout("columns=9, padding=0, align=top:left"));
        this.contentPane.add(new JLabel(this.bundle.lookup("main.header_options.label.ranges")));
        JPanel rangesPanel = new JPanel(new BorderLayout(0, 1));
        rangesPanel.setOpaque(false);
        this.contentPane.add(rangesPanel);
        this.rangeList = new DownloadListView(this.resources);
        rangesPanel.add(new JScrollPane(this.rangeList), "Center");
        this.rangeList.addSelectionListener(new SelectionListener(this));
        // FlowLayout(0, 0, 0) is left-aligned with no gaps. The other button rows use it the same
        // way.
        JPanel rangeButtons = new JPanel(new FlowLayout(0, 0, 0));
        rangeButtons.setOpaque(false);
        rangesPanel.add(rangeButtons, "South");
        this.selectAllButton = this.createButton(this.bundle.lookup("dialog.shared.action.select_all"));
        this.selectAllButton.setToolTipText(this.bundle.lookup("main.header_options.action.select_all_desc"));
        this.selectAllButton.addActionListener(new ApplyListener(this));
        rangeButtons.add(this.selectAllButton);
        this.selectNoneButton = this.createButton(this.bundle.lookup("dialog.shared.action.select_none"));
        this.selectNoneButton.setToolTipText(this.bundle.lookup("main.header_options.action.select_none_desc"));
        this.selectNoneButton.addActionListener(new HelpListener(this));
        rangeButtons.add(Box.createHorizontalStrut(4));
        rangeButtons.add(this.selectNoneButton);
        this.refreshButton = this.createButton(this.bundle.lookup("main.header_options.action.refresh.name"));
        this.refreshButton.setToolTipText(this.bundle.lookup("main.header_options.action.refresh.short_desc"));
        this.refreshButton.addActionListener(new CloseListener(this));
        rangeButtons.add(Box.createHorizontalStrut(4));
        rangeButtons.add(this.refreshButton);
        this.contentPane.add(Box.createHorizontalStrut(20));
        this.contentPane.add(new JLabel(this.bundle.lookup("main.header_options.label.filter")));
        JPanel filterPanel = new JPanel(new BorderLayout(0, 2));
        filterPanel.setOpaque(false);
        filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        this.contentPane.add(filterPanel);
        this.filterField = new JTextField();
        this.filterField.setColumns(15);
        this.filterField.setMargin(this.insets);
        this.filterField.addFocusListener(this.placeholder);
        this.filterField.addActionListener(new RefreshActionListener(this));
        filterPanel.add(this.filterField, "Center");
        JPanel filterButtons = new JPanel(new FlowLayout(0, 0, 0));
        filterButtons.setOpaque(false);
        filterPanel.add(filterButtons, "South");
        this.filterOptionsButton = this.createButton(this.bundle.lookup("main.header_options.action.filter_options.name"));
        this.filterOptionsButton.setToolTipText(this.bundle.lookup("main.header_options.action.filter_options.short_desc"));
        this.filterOptionsButton.addActionListener(new CommandActionListener(this));
        filterButtons.add(this.filterOptionsButton);
        this.filterClearButton = this.createButton(this.bundle.lookup("main.header_options.action.filter_clear.name"));
        this.filterClearButton.setToolTipText(this.bundle.lookup("main.header_options.action.filter_clear.short_desc"));
        this.filterClearButton.addActionListener(new RefreshListener(this));
        filterButtons.add(Box.createHorizontalStrut(4));
        filterButtons.add(this.filterClearButton);
        this.contentPane.add(Box.createHorizontalStrut(20));
        JPanel discardPanel = new JPanel(new FormLayout("columns=1, padding=0, align=top:left"));
        discardPanel.setOpaque(false);
        this.contentPane.add(discardPanel);
        this.discardCompletedBox = this.createCheckBox(this.bundle.lookup("main.header_options.choice.discard_cmp.name"));
        this.discardCompletedBox.setToolTipText(this.bundle.lookup("main.header_options.choice.discard_cmp.short_desc"));
        discardPanel.add(this.discardCompletedBox);
        this.discardIncompleteBox = this.createCheckBox(this.bundle.lookup("main.header_options.choice.discard_inc.name"));
        this.discardIncompleteBox.setToolTipText(this.bundle.lookup("main.header_options.choice.discard_inc.short_desc"));
        discardPanel.add(this.discardIncompleteBox);
        JPanel discardButtons = new JPanel(new FlowLayout(0, 0, 0));
        discardButtons.setOpaque(false);
        discardPanel.add(discardButtons);
        this.discardAllButton = this.createButton(this.bundle.lookup("main.header_options.action.discard_all.name"));
        this.discardAllButton.setToolTipText(this.bundle.lookup("main.header_options.action.discard_all.short_desc"));
        this.discardAllButton.addActionListener(new SelectPairListener(this));
        discardButtons.add(this.discardAllButton);
        this.discardNoneButton = this.createButton(this.bundle.lookup("main.header_options.action.discard_none.name"));
        this.discardNoneButton.setToolTipText(this.bundle.lookup("main.header_options.action.discard_none.short_desc"));
        this.discardNoneButton.addActionListener(new ClearSelectionListener(this));
        discardButtons.add(Box.createHorizontalStrut(4));
        discardButtons.add(this.discardNoneButton);
        this.contentPane.add(Box.createHorizontalStrut(20));
        this.resetButton = new JButton(this.bundle.lookup("main.header_options.action.reset.name"));
        this.resetButton.setToolTipText(this.bundle.lookup("main.header_options.action.reset.short_desc"));
        this.resetButton.setActionCommand("rc1");
        this.resetButton.setOpaque(true);
        this.resetButton.addActionListener(new RunActionListener(this));
        // Not default-capable, so pressing Enter never triggers the reset through the root pane's
        // default button. Enter in the filter field goes to the field's own action listener.
        this.resetButton.setDefaultCapable(false);
        this.contentPane.add(this.resetButton, "align=bottom");
        this.cardPanel = new BorderedContainer(new CardLayout());
        this.cardPanel.setBackground(UIManager.getColor("ToolTip.background"));
        this.cardPanel.addComponentListener(new StatusCardHandler(this));
        this.add(this.cardPanel, "South");
        this.statusLabel = new JLabel(this.bundle.lookup("main.header_options.label.no_sel"));
        UIDefaults defaults = UIManager.getDefaults();
        this.statusLabel.setForeground(defaults.getColor("ToolTip.foreground"));
        this.statusLabel.setBackground(defaults.getColor("ToolTip.background"));
        this.cardPanel.add(this.statusLabel, "0");
        JPanel countsPanel = new JPanel(new FlowLayout(0, 0, 0));
        countsPanel.setOpaque(false);
        this.cardPanel.add(countsPanel, "1");
        countsPanel.add(new JLabel(this.bundle.lookup("main.header_options.label.total")));
        countsPanel.add(Box.createHorizontalStrut(4));
        this.totalLabel = new JLabel();
        countsPanel.add(this.totalLabel);
        countsPanel.add(Box.createHorizontalStrut(15));
        countsPanel.add(new JLabel(this.bundle.lookup("main.header_options.label.active")));
        countsPanel.add(Box.createHorizontalStrut(4));
        this.activeLabel = new JLabel();
        countsPanel.add(this.activeLabel);
        countsPanel.add(Box.createHorizontalStrut(15));
        JLabel iconLabel = new JLabel(this.bundle.lookup("main.header_options.label.new"), DownloadListView.newIcon, 2);
        iconLabel.setIconTextGap(0);
        countsPanel.add(iconLabel);
        countsPanel.add(Box.createHorizontalStrut(4));
        this.newLabel = new JLabel();
        countsPanel.add(this.newLabel);
        countsPanel.add(Box.createHorizontalStrut(15));
        iconLabel = new JLabel(this.bundle.lookup("main.header_options.label.downloaded"), DownloadListView.downloadIcon2, 2);
        iconLabel.setIconTextGap(0);
        countsPanel.add(iconLabel);
        countsPanel.add(Box.createHorizontalStrut(4));
        this.downloadedLabel = new JLabel();
        countsPanel.add(this.downloadedLabel);
        countsPanel.add(Box.createHorizontalStrut(15));
        countsPanel.add(new JLabel(this.bundle.lookup("main.header_options.label.selected")));
        countsPanel.add(Box.createHorizontalStrut(4));
        this.selectedLabel = new JLabel();
        countsPanel.add(this.selectedLabel);
        // Runs last because it touches the fields, list and labels created above.
        this.resetState();
    }

    public DownloadOptions buildSettings() {
        Settings2 filterSettings = this.session.getFilterManager();
        return new DownloadOptions(this.getSelectedRanges(), this.filterField.getText(), filterSettings.getFilterHeader(), filterSettings.getFilterStrength(), this.discardCompletedBox.isSelected(), this.discardIncompleteBox.isSelected());
    }

    /**
     * The returned array has the same order as the selected items.
     */
    protected Segment[] getSelectedRanges() {
        Item[] items = this.rangeList.getSelectedItems();
        Segment[] ranges = new Segment[items.length];
        for(int i = items.length - 1; i >= 0; --i) {
            ranges[i] = (Segment)items[i].getValue();
        }

        return ranges;
    }

    private void setControlsEnabled(boolean enabled) {
        this.rangeList.setEnabled(enabled);
        this.selectAllButton.setEnabled(enabled);
        this.selectNoneButton.setEnabled(enabled);
        this.refreshButton.setEnabled(enabled);
        this.filterField.setEnabled(enabled);
        this.filterOptionsButton.setEnabled(enabled);
        this.filterClearButton.setEnabled(enabled);
        this.discardCompletedBox.setEnabled(enabled);
        this.discardIncompleteBox.setEnabled(enabled);
        this.discardAllButton.setEnabled(enabled);
        this.discardNoneButton.setEnabled(enabled);
        this.resetButton.setEnabled(enabled);
    }

    public CacheKey getView() {
        return this.currentView;
    }

    private OptionsLink createButton(String text) {
        OptionsLink button = new OptionsLink(text);
        button.setForeground(UIManager.getColor("TextField.foreground"));
        return button;
    }

    private JCheckBox createCheckBox(String text) {
        JCheckBox box = new JCheckBox(text);
        box.setOpaque(false);
        return box;
    }

    /**
     * The list is deselected before the policy runs, so the policy's choice replaces the old
     * selection instead of adding to it.
     */
    protected void resetState() {
        this.filterField.setText(null);
        this.discardCompletedBox.setSelected(true);
        this.discardIncompleteBox.setSelected(true);
        this.rangeList.deselectAll();
        this.selectByMode();
        this.updateStatus();
    }

    protected void showDialog() {
        FilterOptionsPanel optionsPanel = new FilterOptionsPanel(this.session);
        new ComponentDialog(optionsPanel).showDialog(this.getRootPane());
    }

    protected void clearFilter() {
        this.filterField.setText(null);
        this.filterField.requestFocusInWindow();
    }

    /**
     * A reload is accepted only from the loaded or error state with a complete selection. It
     * clears any error and shows the loading state until onRangeLoaded.
     */
    protected void reloadRange() {
        if((this.state == 2 || this.state == 3) && this.currentSource != null && this.currentSelection != null) {
            this.dataSource.getHeaderOptions().reloadItems();
            this.state = 1;
            this.errorMessage = null;
            this.updateContent();
            this.updateStatus();
        }
    }

    public void refreshView() {
        this.errorMessage = null;
        this.updateFromModel();
    }

    public void updateFromModel() {
        if(this.state == 2) {
            // This must run before the current source, category and range are replaced below. It
            // records the selection that is still on screen, so autoSelect can restore it after
            // the list is rebuilt.
            this.fillSnapshot();
        }

        // The discard boxes are cleared and the filter text kept only when the feed changes while
        // the category stays the same. Any other case, including the first selection, resets both
        // boxes to checked and empties the filter.
        if(this.currentSource == null || this.currentSelection == null || (this.currentSource == this.dataSource.getSelectedFeed()) || (this.currentSelection != this.dataSource.getSelectedCategory())) {
            this.discardCompletedBox.setSelected(true);
            this.discardIncompleteBox.setSelected(true);
            this.filterField.setText(null);
        }else {
            this.discardCompletedBox.setSelected(false);
            this.discardIncompleteBox.setSelected(false);
        }

        this.currentSource = this.dataSource.getSelectedFeed();
        this.currentSelection = this.dataSource.getSelectedCategory();
        this.currentRange = this.dataSource.getSelectedOptions();
        if(this.currentSource == null || this.currentSelection == null) {
            this.currentView = null;
            this.state = 0;
        }else {
            this.currentView = new CacheKey(this.currentSource, this.currentSelection);
            // The cache entry is dequeued before the state is chosen and before updateContent
            // reads its snapshot.
            this.session.getStorageManager().dequeue(this.currentView);
            // A pending error wins over the loaded range. refreshView clears errorMessage first,
            // so a refresh retries instead of showing the old error again.
            if(!TextUtils.isEmpty(this.errorMessage)) {
                this.state = 3;
            }else {
                // A selection whose range is still unset counts as loading. onRangeLoaded later
                // moves it to loaded.
                this.state = this.currentRange.isUnset() ? 1 : 2;
            }
        }

        this.updateTitle();
        this.updateContent();
        this.updateStatus();
    }

    public void onDataChanged() {
        if(this.currentView != null) {
            this.session.getStorageManager().dequeue(this.currentView);
            this.updateContent();
            this.updateStatus();
        }
    }

    public void showError(Throwable error) {
        // One argument array is shared by all format calls, and only its first slot is filled.
        Object[] args = this.formatArgs;
        args[0] = error.getMessage();
        this.errorMessage = this.resources.format(this.bundle.lookup("main.header_options.message.ng_info_err"), args);
        this.state = 3;
        this.updateContent();
        this.updateStatus();
    }

    public void onRangeLoaded(TaskProgress progress) {
        // A result is taken only while loading, and only when its label equals the selected
        // category's name. This keeps a late reply for another group from replacing the list.
        if((this.state == 1) && (this.currentSource == this.session.getTabbedPane().newArticleTab()) && (this.currentSelection != null) && this.currentSelection.getName().equals(progress.getLabel())) {
            assert !progress.isUnset() : progress;

            this.state = 2;
            this.updateContent();
            this.updateStatus();
        }
    }

    /**
     * Disables the controls and remembers the selection at this moment. resumeUpdates uses it to
     * tell whether the selection changed meanwhile.
     */
    public void suspendUpdates() {
        this.setControlsEnabled(false);
        this.pendingSource = this.currentSource;
        this.pendingSelection = this.currentSelection;
    }

    public void resumeUpdates() {
        this.setControlsEnabled(true);
        // The list is rebuilt only if the selection is unchanged. Otherwise updateFromModel has
        // already handled the new selection. The snapshot is taken first, so the user's chosen
        // ranges survive the rebuild.
        if(this.currentSource == this.pendingSource && (this.currentSelection == this.pendingSelection)) {
            this.fillSnapshot();
            this.updateContent();
            this.updateStatus();
        }

        this.pendingSource = null;
        this.pendingSelection = null;
    }

    /**
     * Only a change to the shown group in the loaded state rebuilds the list, keeping its
     * selection through fillSnapshot.
     */
    public void onItemChanged(Newsgroup group) {
        if(group == this.currentSelection && this.state == 2) {
            this.fillSnapshot();
            this.updateContent();
            this.updateStatus();
        }
    }

    private void updateTitle() {
        String title;
        if(this.currentSelection != null) {
            Object[] args = this.formatArgs;
            args[0] = this.currentSelection.getName();
            title = this.resources.format(this.bundle.lookup("main.header_options.label.title_sel"), args);
        }else {
            title = this.bundle.lookup("main.header_options.label.title");
        }

        this.setTitle(title);
    }

    /**
     * Rebuilds the list only in the loaded state with a non-empty range. The other states, and a
     * count of zero, leave the list empty. The error state leaves it unchanged.
     */
    private void updateContent() {
        switch(this.state) {
            case 2: {
                if(this.currentRange.getCount() != 0) {
                    this.rangeList.clearItems();
                    RangeMap cached = this.currentView.snapshot();
                    RangeMap ranges = new RangeMap(256, 0);
                    // Every cached segment is copied into a fresh map with flag 1. Gaps between
                    // them keep flag 0, and that is what the select*Incomplete methods test.
                    cached.setFilter(this.emptyFilter);
                    Segment segment = this.scratchRange;
                    while(cached.hasNext()) {
                        cached.next(segment);
                        segment.setFlags(1);
                        ranges.putEntry(segment);
                    }

                    // The range is cut into parts of rangeSize articles. A part can span several
                    // list items when the flag changes inside it. With rangeSize 1000, a
                    // downloaded run of 600 followed by 400 new articles gives two items, both
                    // labelled part 1. The next item then starts part 2.
                    int rangeSize = this.currentSelection.getRangeSize();
                    int partNumber = 1;
                    int filled = 0;
                    // The range end is inclusive, so iteration stops before end + 1.
                    ranges.setIteration(this.currentRange.getStart(), this.currentRange.getEnd() + 1, null, false);
                    while(ranges.hasNext()) {
                        assert rangeSize > filled : rangeSize + " " + filled;

                        Segment part = new Segment();
                        // An item never runs past the end of the current part, because at most
                        // rangeSize - filled articles are taken.
                        ranges.nextRange(part, rangeSize - filled);
                        int length = ((int)part.getLength());
                        assert length <= rangeSize : length + " " + rangeSize;

                        // Each item shows its length, its part number and whether it is downloaded
                        // (flag 1).
                        this.rangeList.addItem(new Item(this.resources.formatNumber(((long)length)), this.resources.formatNumber(((long)partNumber)), part.getFlags() == 1, part));
                        filled += length;
                        assert filled <= rangeSize : filled + " " + rangeSize;

                        if(filled >= rangeSize) {
                            ++partNumber;
                            filled = 0;
                        }
                    }

                    // Selection is restored only after all items exist.
                    this.autoSelect();
                    this.rangeList.revalidate();
                    this.revalidate();
                    this.repaint();
                    break;
                }

                this.clearRanges();
                break;
            }
            case 0: 
            case 1: {
                this.clearRanges();
                break;
            }
        }
    }

    private void clearRanges() {
        this.rangeList.clearItems();
        this.revalidate();
        this.repaint();
    }

    final void updateStatus() {
        boolean showCounts = false;
        switch(this.state) {
            case 0: {
                this.statusLabel.setText(this.bundle.lookup("main.header_options.label.no_sel"));
                break;
            }
            case 3: {
                this.statusLabel.setText(this.errorMessage);
                break;
            }
            case 1: {
                this.statusLabel.setText(this.bundle.lookup("main.header_options.label.loading"));
                break;
            }
            case 2: {
                showCounts = true;
                // Start and end are inclusive, as in updateContent.
                long start = this.currentRange.getStart();
                long end = this.currentRange.getEnd();
                assert !this.currentRange.isUnset();

                long total = this.currentRange.getCount();
                assert total >= 0 : total;

                this.totalLabel.setText(this.resources.formatNumber(total));
                long active = this.currentRange.getPosition();
                // The position is clamped so the active count never shows more than the total.
                if(active > total) {
                    active = total;
                }

                this.activeLabel.setText(this.resources.formatNumber(active));
                // Both samples use the same marker value. The first ends at start and the second
                // begins at end + 1, matching the inclusive end.
                this.currentView.addSample(-9223372036854775807L, start, -123456789);
                this.currentView.addSample(end + 1, 9223372036854775806L, -123456789);
                long downloaded = 0;
                RangeMap map = this.currentView.snapshot();
                map.setFilter(this.emptyFilter);
                Segment segment = this.scratchRange;
                while(map.hasNext()) {
                    map.next(segment);
                    // Segments are summed as end - start, so each counts its end as exclusive.
                    downloaded += segment.getEnd() - segment.getStart();
                }

                this.downloadedLabel.setText(this.resources.formatNumber(downloaded));
                // The new count is whatever part of the total has not been counted as downloaded.
                long fresh = total - downloaded;
                assert fresh >= 0 : fresh;

                this.newLabel.setText(this.resources.formatNumber(fresh));
                int selected = 0;
                Item[] items = this.rangeList.getSelectedItems();
                int i = items.length - 1;
                while(i >= 0) {
                    // The running total is cast back to int after each item, so a selection above
                    // the int range wraps around.
                    selected = ((int)(((long)selected) + ((Segment)items[i].getValue()).getLength()));
                    --i;
                }

                this.selectedLabel.setText(this.resources.formatNumber(((long)selected)));
                break;
            }
            default: {
                assert false : this.state;
                break;
            }
        }

        CardLayout layout = (CardLayout)this.cardPanel.getLayout();
        // Card "1" holds the count labels and is shown only in the loaded state. Every other state
        // shows the status text on card "0".
        String card = showCounts ? "1" : "0";
        layout.show(this.cardPanel, card);
        this.cardPanel.validate();
        this.cardPanel.repaint();
    }

    /**
     * Records the source, category, range bounds and the currently selected ranges, all marked
     * with 1 in the snapshot buffer. Callers run it before the list is rebuilt, so the selection
     * can be matched again afterwards.
     */
    private void fillSnapshot() {
        this.snapshot.clear();
        this.snapshot.setValue(this.currentSource);
        this.snapshot.setSubValue(this.currentSelection);
        assert !this.currentRange.isUnset();

        this.snapshot.setStart(this.currentRange.getStart());
        this.snapshot.setEnd(this.currentRange.getEnd());
        Item[] items = this.rangeList.getSelectedItems();
        RangeMap buffer = this.snapshot.getBuffer();
        int i = items.length - 1;
        while(i >= 0) {
            Segment range = (Segment)items[i].getValue();
            buffer.put(range.getStart(), range.getEnd(), 1);
            --i;
        }
    }

    /**
     * If the category matches the snapshot, the earlier selection is restored: directly for the
     * same source, shifted for another source. Otherwise the configured policy applies.
     */
    private void autoSelect() {
        if(this.currentSource == null || this.currentSelection == null || this.currentRange == null || (this.currentRange.isUnset())) {
            return;
        }

        if(this.currentSelection == this.snapshot.getSubValue()) {
            if(this.currentSource == this.snapshot.getValue()) {
                this.selectOverlapping();
            }else {
                this.selectOverlappingShifted();
            }

            return;
        }

        this.selectByMode();
    }

    /**
     * An unknown policy fails the assertion when assertions are on. Otherwise it behaves like
     * policy 4 and selects the first incomplete item.
     */
    private void selectByMode() {
        int policy = this.session.getFilterManager().getSelectionPolicy();
        switch(policy) {
            case 1: {
                this.selectAll();
                break;
            }
            case 2: {
                this.selectAllIncomplete();
                break;
            }
            case 3: {
                this.selectFirst();
                break;
            }
            default: {
                assert false : policy;

                this.selectFirstIncomplete();
                break;
            }
            case 4: {
                this.selectFirstIncomplete();
                break;
            }
            case 5: {
                this.selectLast();
                break;
            }
            case 6: {
                this.selectLastIncomplete();
                break;
            }
        }
    }

    /**
     * An item is selected when its range overlaps any range saved by fillSnapshot. The list
     * scrolls to the first such item, and nothing moves when none match.
     */
    private void selectOverlapping() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            RangeMap buffer = this.snapshot.getBuffer();
            RangeFilter filter = this.matchFilter;
            int first = -1;
            int i = 0;
            while(i < count) {
                Item item = this.rangeList.getItem(i);
                Segment range = (Segment)item.getValue();
                buffer.setRangeFilter(range.getStart(), range.getEnd(), filter);
                if(buffer.hasNext()) {
                    item.setSelected(true);
                    if(first < 0) {
                        first = i;
                    }
                }

                ++i;
            }

            if(first >= 0) {
                this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(first));
                this.rangeList.repaint();
            }
        }
    }

    /**
     * The snapshot ranges are compared after aligning both range ends. If the current end is 5000
     * and the snapshot end is 4800, the shift is 200, so an item covering 4900..5000 is tested
     * against 4700..4800.
     */
    private void selectOverlappingShifted() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            RangeMap buffer = this.snapshot.getBuffer();
            RangeFilter filter = this.matchFilter;
            int first = -1;
            int i = 0;
            long shift = this.currentRange.getEnd() - this.snapshot.getEnd();
            while(i < count) {
                Item item = this.rangeList.getItem(i);
                Segment range = (Segment)item.getValue();
                buffer.setRangeFilter(range.getStart() - shift, range.getEnd() - shift, filter);
                if(buffer.hasNext()) {
                    item.setSelected(true);
                    if(first < 0) {
                        first = i;
                    }
                }

                ++i;
            }

            if(first >= 0) {
                this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(first));
                this.rangeList.repaint();
            }
        }
    }

    private void selectAll() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            int i = 0;
            while(i < count) {
                this.rangeList.getItem(i).setSelected(true);
                ++i;
            }

            this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(0));
            this.rangeList.repaint();
        }
    }

    /**
     * Selects every item with flag 0. If all items are downloaded, only the first item is
     * selected, so the selection is never left empty.
     */
    private void selectAllIncomplete() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            int first = -1;
            int i = 0;
            while(i < count) {
                Item item = this.rangeList.getItem(i);
                if(((Segment)item.getValue()).getFlags() == 0) {
                    item.setSelected(true);
                    if(first < 0) {
                        first = i;
                    }
                }

                ++i;
            }

            if(first < 0) {
                this.rangeList.getItem(0).setSelected(true);
                this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(0));
            }else {
                this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(first));
            }

            this.rangeList.repaint();
        }
    }

    private void selectFirst() {
        if(this.rangeList.getItemCount() > 0) {
            this.rangeList.getItem(0).setSelected(true);
            this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(0));
            this.rangeList.repaint();
        }
    }

    /**
     * Selects the first item with flag 0, or the first item when every item is downloaded.
     */
    private void selectFirstIncomplete() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            int i = 0;
            while(true) {
                if(i >= count) {
                    this.rangeList.getItem(0).setSelected(true);
                    this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(0));
                    break;
                }

                Item item = this.rangeList.getItem(i);
                if(((Segment)item.getValue()).getFlags() == 0) {
                    item.setSelected(true);
                    this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(i));
                    break;
                }

                ++i;
            }

            this.rangeList.repaint();
        }
    }

    private void selectLast() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            int last = count - 1;
            this.rangeList.getItem(last).setSelected(true);
            this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(last));
            this.rangeList.repaint();
        }
    }

    /**
     * Selects the last item with flag 0, searching backwards, or the last item when every item is
     * downloaded.
     */
    private void selectLastIncomplete() {
        int count = this.rangeList.getItemCount();
        if(count > 0) {
            int i = count - 1;
            while(true) {
                if(i < 0) {
                    int last = count - 1;
                    this.rangeList.getItem(last).setSelected(true);
                    this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(last));
                    break;
                }

                Item item = this.rangeList.getItem(i);
                if(((Segment)item.getValue()).getFlags() == 0) {
                    item.setSelected(true);
                    this.rangeList.scrollRectToVisible(this.rangeList.getRowBounds(i));
                    break;
                }

                --i;
            }

            this.rangeList.repaint();
        }
    }

    /**
     * A download starts only when the selected range exists and its position is above zero.
     */
    protected void requestDownload() {
        TaskProgress progress = this.dataSource.getSelectedOptions();
        if(progress != null && (progress.getPosition() > 0)) {
            this.dataSource.getHeaderOptions().onGo();
        }
    }
}
