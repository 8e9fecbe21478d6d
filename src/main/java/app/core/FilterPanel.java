/*
 * Builds a two-tab Swing editor for an ArticleFilter: a settings tab with a name field, condition
 * rows (subject, from, size, file type, part info, download status) and an action chooser, all
 * prefilled from the given filter, and a test tab with a result table and a row-count label. Each
 * condition row has a header label that its update*Emphasis method turns bold when the row holds
 * any non-default value. Listeners attached in the constructor are helper objects that receive
 * this panel. Tri-state combo boxes map their selection to 1, 0 or -1 through choiceValues, and
 * further setup is queued on the event thread once the panel becomes displayable.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class FilterPanel extends JPanel implements Icons, StreamOpener, UiConstants {
    /**
     * Width in pixels used both for the test tab's wrapping description and for the result table's
     * preferred viewport.
     */
    private static final int INT_TEST_WIDTH = 500;
    private static final int[] CHOICE_INDEXES = new int[] { 0, 1, 2, 3 };


    protected final AppContext context;
    protected final BundleLoader resourceLoader;
    protected final LocaleProperties bundle;
    /**
     * The filter being edited; may be null, in which case every control starts at its default
     * (empty text, "either" choices, action 0).
     */
    protected ArticleFilter filter;
    
    /**
     * Parallel with choiceValues: the label at index i shows the value at index i, so yes, no and
     * either stand for 1, 0 and -1.
     */
    private final String[] choiceLabels;
    private final int[] choiceValues;
    
    /**
     * Package-visible unit entries, each a localized name paired with a byte multiplier: 1, 1024,
     * 1024² and 1024³.
     */
    final NamedItem[] sizeUnits;
    
    /**
     * Plain and bold variants of the look-and-feel label font, derived once so setLabelEmphasis
     * can compare fonts by identity.
     */
    private final Font plainFont;
    private final Font boldFont;

    protected final JTabbedPane tabs;

    protected final JTextField nameField;
    
    protected final JLabel subjectLabel;
    protected final JLabel fromLabel;
    protected final JLabel sizeLabel;
    protected final JLabel fileTypeLabel;
    protected final JLabel partInfoLabel;
    protected final JLabel dlStatusLabel;
    protected final JLabel testStatusLabel;
    
    protected final JLabel completeLabel;
    protected final JLabel part0Label;

    protected final SearchPanel subjectBox;
    protected final SearchPanel fromBox;
    
    protected final JComboBox replyChoice;
    protected final JComboBox hasPartInfoChoice;
    protected final JComboBox completeChoice;
    protected final JComboBox part0Choice;
    
    protected final FilterActionComboBox actionChoice;
    
    protected final SizeField sizeMinField;
    protected final SizeField sizeMaxField;
    
    protected final CheckBoxRow fileTypeBox3;
    protected final CheckBoxRow fileTypeBox6;
    protected final CheckBoxRow fileTypeBox1;
    protected final CheckBoxRow fileTypeBox2;
    protected final CheckBoxRow fileTypeBox5;
    protected final CheckBoxRow fileTypeBox7;
    protected final CheckBoxRow fileTypeBox4;
    protected final CheckBoxRow fileTypeBox8;
    protected final CheckBoxRow fileTypeBox0;

    protected final CheckBoxRow fromRatingBox1;
    protected final CheckBoxRow fromRatingBox3;
    protected final CheckBoxRow fromRatingBox2;
    protected final CheckBoxRow fromRatingBox4;
    
    protected final CheckBoxRow dlStatusBox5;
    protected final CheckBoxRow dlStatusBox6;
    protected final CheckBoxRow dlStatusBox7;
    
    /**
     * Non-selectable, non-focusable table on the test tab; updateTestStatus reports its displayed
     * row count.
     */
    protected final GridTable resultTable;


    /**
     * Returns the filter given at construction, possibly null, not one built from the current
     * control values.
     */
    public ArticleFilter getFilter() {
        return filter;
    }
    
    /**
     * Scans choiceValues from the end and selects the matching index; with values {1, 0, -1},
     * setChoice(c, -1) selects index 2, the "either" entry. A value not in the array leaves the
     * selection unchanged and fails only when assertions are enabled.
     */
    protected void setChoice(JComboBox choice, int value) {
        for (int i = choiceValues.length - 1; i >= 0; i--) {
            if (choiceValues[i] == value) {
                choice.setSelectedIndex(i);
                return;
            }
        }
        assert false : value;
    }
    

    /**
     * Maps the selected index back to its value, for example index 1 gives 0; with no selection it
     * returns -1, which callers cannot tell apart from an explicit "either".
     */
    protected int getChoice(JComboBox combo) {
        int index = combo.getSelectedIndex();
        return index != -1 ? choiceValues[index] : -1;
    }
    
    
    /**
     * Builds everything in a fixed order: bundles, tri-state choices and units first, since later
     * rows use them; then the settings tab row by row, each row loading the filter's values before
     * attaching listeners and computing its emphasis; then the test tab.
     */
    public FilterPanel(AppContext context, ArticleFilter filter) {
        super(new BorderLayout(0, 0));
        this.context = context;
        this.filter = filter;

        resourceLoader = context.getBundles();
        bundle = resourceLoader.getBundle("/bundles/zenrero");
        choiceLabels = new String[] {
            bundle.lookup("dialog.filter.label.choice_yes"),
            bundle.lookup("dialog.filter.label.choice_no"),
            bundle.lookup("dialog.filter.label.choice_either"),
        };
        // Must stay index-aligned with choiceLabels; the emphasis methods treat -1 as "no
        // condition".
        choiceValues = new int[] { 1, 0, -1 };

        LocaleProperties units = resourceLoader.getBundle("/bundles/byte count");
        sizeUnits = new NamedItem[] {
            new NamedItem(this, units.lookup("unit_b"), 1L),
            new NamedItem(this, units.lookup("unit_kb"), 1024L),
            new NamedItem(this, units.lookup("unit_mb"), 1048576L),
            new NamedItem(this, units.lookup("unit_gb"), 1073741824L),
        };

        UIManager.getFont("Label.font");
        
        tabs = new JTabbedPane();
        add(tabs, BorderLayout.CENTER);

        Border tabBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        JPanel panel;
        JTextField textField;

        FormLayout tabLayout = new FormLayout(
            "columns=1, padding=0:0:0:0, align=center:left"
        );

        // First tab: name field, condition rows inside a tree pane, then the action chooser.
        panel = new JPanel(tabLayout);
        panel.setOpaque(false);
        panel.setBorder(tabBorder);
        tabs.add(bundle.lookup("dialog.filter.label.tab_settings"), panel);

        JPanel tempPanel = new JPanel(new BorderLayout(5, 0));
        tempPanel.setOpaque(false);
        panel.add(tempPanel, "expand=x, fill=x");
        JLabel label = new JLabel(bundle.lookup("dialog.filter.label.name"));
        tempPanel.add(label, BorderLayout.WEST);
        textField = new JTextField();
        nameField = textField;
        textField.setColumns(15);
        textField.setMargin(insets);
        textField.addFocusListener(placeholder);
        // Without a filter the name starts empty.
        if (filter != null) textField.setText(filter.getName());
        tempPanel.add(textField, BorderLayout.CENTER);

        panel.add(Box.createVerticalStrut(10));
        
        label = new JLabel(bundle.lookup("dialog.filter.label.conditions"));
        panel.add(label);
        panel.add(Box.createVerticalStrut(2));

        TreeScrollPane treePane = new TreeScrollPane();
        panel.add(treePane, "expand=xy, fill=xy");

        Border fieldBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        Font font = UIManager.getFont("Label.font");
        // Reuses the look-and-feel font when it already has the wanted style and derives one
        // otherwise; both are fixed for the panel's lifetime.
        plainFont = font.getStyle() == Font.PLAIN ? font : font.deriveFont(Font.PLAIN);
        boldFont = font.getStyle() == Font.BOLD ? font : font.deriveFont(Font.BOLD);
        
        subjectLabel = new JLabel(bundle.lookup("dialog.filter_options.subject"));
        JPanel treeItem = new JPanel(new FormLayout(
            "columns=2, padding=2:2:2:2, align=center:left"
        ));
        treeItem.setBorder(fieldBorder);
        // Each condition row pairs its header label, which the emphasis methods restyle, with the
        // panel holding its editors.
        treePane.addRow(new ComponentPair(subjectLabel, treeItem));
        label = new JLabel(bundle.lookup("main.search.label.search"));
        treeItem.add(label);
        subjectBox = new SearchPanel(this);
        if (filter != null) {
            subjectBox.setText(filter.getSubject());
            subjectBox.setOptions(filter.getSubjectStrength());
        }
        treeItem.add(subjectBox);
        label = new JLabel(bundle.lookup("dialog.filter.label.is_reply"));
        treeItem.add(label);
        replyChoice = new JComboBox(choiceLabels);
        if (filter != null) {
            setChoice(replyChoice, filter.getIsReply());
        }
        else setChoice(replyChoice, -1);
        treeItem.add(replyChoice);
        
        // Listeners are attached only after the initial text and choice are set, so no listener
        // has run for those values and the explicit updateSubjectEmphasis call below sets the
        // starting boldness.
        subjectBox.getDocument().addDocumentListener(new SubjectTextListener(this));
        replyChoice.addActionListener(new ActionForwarder(this));
        updateSubjectEmphasis();
        
        fromLabel = new JLabel(bundle.lookup("dialog.filter_options.from"));
        treeItem = new JPanel(new FormLayout(
            "columns=2, padding=2:2:2:2, align=center:left"
        ));
        treeItem.setBorder(fieldBorder);
        treePane.addRow(new ComponentPair(fromLabel, treeItem));
        label = new JLabel(bundle.lookup("main.search.label.search"));
        treeItem.add(label);
        fromBox = new SearchPanel(this);
        if (filter != null) {
            fromBox.setText(filter.getAuthor());
            fromBox.setOptions(filter.getAuthorStrength());
        }
        treeItem.add(fromBox);
        label = new JLabel(bundle.lookup("dialog.filter.label.from_rating"));
        treeItem.add(label, "align=top:left");
        String optionSpec = "padding=1:2:1:2, align=center:left";
        String indentSpec = "padding=1:2:1:18";
        tempPanel = new JPanel(new FormLayout("columns=2, " + optionSpec));
        treeItem.add(tempPanel);
        fromRatingBox1 = createRatingBox(1, bundle);
        tempPanel.add(fromRatingBox1);
        fromRatingBox3 = createRatingBox(3, bundle);
        tempPanel.add(fromRatingBox3, indentSpec);
        fromRatingBox2 = createRatingBox(2, bundle);
        tempPanel.add(fromRatingBox2);
        fromRatingBox4 = createRatingBox(4, bundle);
        tempPanel.add(fromRatingBox4, indentSpec);
        // All four rating rows receive the same mask; each row was built with its own rating
        // number.
        if (filter != null) {
            int rating = filter.getAuthorRating();
            fromRatingBox1.setFromMask(rating);
            fromRatingBox3.setFromMask(rating);
            fromRatingBox2.setFromMask(rating);
            fromRatingBox4.setFromMask(rating);
        }

        fromBox.getDocument().addDocumentListener(new DocumentChangeForwarder(this));
        ItemChangeForwarder fromForwarder = new ItemChangeForwarder(this);
        fromRatingBox1.getCheckBox().addItemListener(fromForwarder);
        fromRatingBox3.getCheckBox().addItemListener(fromForwarder);
        fromRatingBox2.getCheckBox().addItemListener(fromForwarder);
        fromRatingBox4.getCheckBox().addItemListener(fromForwarder);
        updateFromEmphasis();

        sizeLabel = new JLabel(bundle.lookup("main.table.col.size"));
        treeItem = new JPanel(new FormLayout(
            "columns=2, padding=2:2:2:2, align=center:left"
        ));
        treeItem.setBorder(fieldBorder);
        treePane.addRow(new ComponentPair(sizeLabel, treeItem));
        label = new JLabel(bundle.lookup("dialog.filter.label.size_min"));
        treeItem.add(label);
        sizeMinField = new SizeField(this);
        if (filter != null) sizeMinField.setValue(filter.getMinSize());
        treeItem.add(sizeMinField);
        label = new JLabel(bundle.lookup("dialog.filter.label.size_max"));
        treeItem.add(label);
        sizeMaxField = new SizeField(this);
        if (filter != null) sizeMaxField.setValue(filter.getMaxSize());
        treeItem.add(sizeMaxField);
        
        // One listener instance serves both size fields.
        DocumentChangeListener sizeListener = new DocumentChangeListener(this);
        sizeMinField.getDocument().addDocumentListener(sizeListener);
        sizeMaxField.getDocument().addDocumentListener(sizeListener);
        updateSizeEmphasis();
        
        fileTypeLabel = new JLabel(bundle.lookup("dialog.filter.label.file_type"));
        treeItem = new JPanel(new BorderLayout(0, 2));
        treeItem.setBorder(fieldBorder);
        treePane.addRow(new ComponentPair(fileTypeLabel, treeItem));
        tempPanel = new JPanel(new FormLayout("columns=3, " + optionSpec));
        treeItem.add(tempPanel, BorderLayout.CENTER);
        // Type names come from the context's registry; rows cover type codes 0 to 8, laid out in
        // the order 3, 6, 1, 2, 5, 7, 4, 8, 0.
        FileTypeRegistry iconMap = context.getNavigator();
        fileTypeBox3 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(3), iconMap.getTypeName(3), 3);
        tempPanel.add(fileTypeBox3);
        fileTypeBox6 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(6), iconMap.getTypeName(6), 6);
        tempPanel.add(fileTypeBox6, indentSpec);
        fileTypeBox1 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(1), iconMap.getTypeName(1), 1);
        tempPanel.add(fileTypeBox1, indentSpec);
        fileTypeBox2 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(2), iconMap.getTypeName(2), 2);
        tempPanel.add(fileTypeBox2);
        fileTypeBox5 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(5), iconMap.getTypeName(5), 5);
        tempPanel.add(fileTypeBox5, indentSpec);
        fileTypeBox7 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(7), iconMap.getTypeName(7), 7);
        tempPanel.add(fileTypeBox7, indentSpec);
        fileTypeBox4 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(4), iconMap.getTypeName(4), 4);
        tempPanel.add(fileTypeBox4);
        fileTypeBox8 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(8), iconMap.getTypeName(8), 8);
        tempPanel.add(fileTypeBox8, indentSpec);
        fileTypeBox0 = new CheckBoxRow(this, ArticleStatus.defaultIconFor(0), iconMap.getTypeName(0), 0);
        tempPanel.add(fileTypeBox0, indentSpec);
        // The same file-type mask is handed to all nine rows.
        if (filter != null) {
            int types = filter.getFileTypes();
            fileTypeBox3.setFromMask(types);
            fileTypeBox6.setFromMask(types);
            fileTypeBox1.setFromMask(types);
            fileTypeBox2.setFromMask(types);
            fileTypeBox5.setFromMask(types);
            fileTypeBox7.setFromMask(types);
            fileTypeBox4.setFromMask(types);
            fileTypeBox8.setFromMask(types);
            fileTypeBox0.setFromMask(types);
        }
        
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        treeItem.add(tempPanel, BorderLayout.SOUTH);
        
        // Select-all and select-none links; their listeners receive this panel, which exposes
        // setFileTypesSelected.
        OptionsLink button = createSelectButton(bundle.lookup("dialog.shared.action.select_all"));
        button.setToolTipText(bundle.lookup("dialog.filter.label.file_type_select_all"));
        button.addActionListener(new EnableActionListener(this));
        tempPanel.add(button);


        button = createSelectButton(bundle.lookup("dialog.shared.action.select_none"));
        button.setToolTipText(bundle.lookup("dialog.filter.label.file_type_select_none"));
        button.addActionListener(new DisableActionListener(this));
        tempPanel.add(Box.createHorizontalStrut(5));
        tempPanel.add(button);

        ItemChangeListener itemListener = new ItemChangeListener(this);
        fileTypeBox3.getCheckBox().addItemListener(itemListener);
        fileTypeBox6.getCheckBox().addItemListener(itemListener);
        fileTypeBox1.getCheckBox().addItemListener(itemListener);
        fileTypeBox2.getCheckBox().addItemListener(itemListener);
        fileTypeBox5.getCheckBox().addItemListener(itemListener);
        fileTypeBox4.getCheckBox().addItemListener(itemListener);
        fileTypeBox7.getCheckBox().addItemListener(itemListener);
        fileTypeBox8.getCheckBox().addItemListener(itemListener);
        fileTypeBox0.getCheckBox().addItemListener(itemListener);
        updateFileTypeEmphasis();

        partInfoLabel = new JLabel(bundle.lookup("dialog.filter.label.part_info"));
        treeItem = new JPanel(new FormLayout(
            "columns=1, padding=0:0:0:0, align=center:left"
        ));
        treeItem.setBorder(fieldBorder);
        treePane.addRow(new ComponentPair(partInfoLabel, treeItem));
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        treeItem.add(tempPanel);
        label = new JLabel(bundle.lookup("dialog.filter.label.has_part_info"));
        tempPanel.add(label);
        tempPanel.add(Box.createHorizontalStrut(4));
        // The dependent complete and part-0 choices below are enabled only when this one is set to
        // yes (1).
        hasPartInfoChoice = new JComboBox(choiceLabels);
        if (filter != null) {
            setChoice(hasPartInfoChoice, filter.getHasPartInfo());
        }
        else setChoice(hasPartInfoChoice, -1);
        tempPanel.add(hasPartInfoChoice);

        tempPanel = new JPanel(new FormLayout(
            "columns=2, padding=2:2:2:2, align=center:left"
        ));
        // The 30-pixel left inset indents the dependent choices under the has-part-info choice.
        tempPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));        
        treeItem.add(Box.createVerticalStrut(4));
        treeItem.add(tempPanel);
        completeLabel = new JLabel(bundle.lookup("dialog.filter.label.is_complete"));
        tempPanel.add(completeLabel);
        completeChoice = new JComboBox(choiceLabels);
        if (filter != null) {
            setChoice(completeChoice, filter.getIsComplete());
        }
        else setChoice(completeChoice, -1);
        tempPanel.add(completeChoice);
        part0Label = new JLabel(bundle.lookup("dialog.filter.label.is_part0"));
        tempPanel.add(part0Label);
        part0Choice = new JComboBox(choiceLabels);
        if (filter != null) {
            setChoice(part0Choice, filter.getIsPart0());
        }
        else setChoice(part0Choice, -1);
        tempPanel.add(part0Choice);
        
        hasPartInfoChoice.addActionListener(new PartInfoChoiceListener(this));
        PartChoiceListener choiceListener = new PartChoiceListener(this);
        completeChoice.addActionListener(choiceListener);
        part0Choice.addActionListener(choiceListener);
        updatePartInfoEmphasis();
        // Runs once here so the dependent choices start disabled unless the loaded has-part-info
        // value is 1.
        updatePartInfoEnabled();

        dlStatusLabel = new JLabel(bundle.lookup("dialog.filter.label.dl_status"));
        treeItem = new JPanel(new BorderLayout(0, 0));
        treeItem.setBorder(fieldBorder);
        treePane.addRow(new ComponentPair(dlStatusLabel, treeItem));
        tempPanel = new JPanel(new FormLayout("columns=2, " + optionSpec));
        treeItem.add(tempPanel, BorderLayout.CENTER);
        
        // Download status rows cover status codes 5, 6 and 7 only.
        dlStatusBox5 = createStatusBox(5);
        tempPanel.add(dlStatusBox5);
        dlStatusBox6 = createStatusBox(6);
        tempPanel.add(dlStatusBox6);
        dlStatusBox7 = createStatusBox(7);
        tempPanel.add(dlStatusBox7);
        if (filter != null) {
            int status = filter.getDownloadStatus();
            dlStatusBox5.setFromMask(status);
            dlStatusBox6.setFromMask(status);
            dlStatusBox7.setFromMask(status);
        }
        DlStatusItemListener statusListener = new DlStatusItemListener(this);
        dlStatusBox5.getCheckBox().addItemListener(statusListener);
        dlStatusBox6.getCheckBox().addItemListener(statusListener);
        dlStatusBox7.getCheckBox().addItemListener(statusListener);
        updateStatusEmphasis();

        panel.add(Box.createVerticalStrut(10));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tempPanel.setOpaque(false);
        panel.add(tempPanel);
        label = new JLabel(bundle.lookup("dialog.filter.label.action"));
        tempPanel.add(label);
        tempPanel.add(Box.createHorizontalStrut(5));
        actionChoice = new FilterActionComboBox(context, true);
        if (filter != null) {
            actionChoice.selectAction(filter.getAction());
        }
        else actionChoice.selectAction(0);
        tempPanel.add(actionChoice);

        
        panel = new JPanel(new FormLayout(
            "columns=1, padding=0:0:0:0, align=center:left"
        ));
        panel.setOpaque(false);
        panel.setBorder(tabBorder);
        tabs.add(bundle.lookup("dialog.filter.label.tab_test"), panel);
        
        
        WrappingLabel wrapLabel = new WrappingLabel(bundle.lookup("dialog.filter.label.test_desc"), INT_TEST_WIDTH);
        panel.add(wrapLabel);
        
        panel.add(Box.createVerticalStrut(10));
        
        resultTable = new GridTable();
        // Six columns: download status icon, file type icon, subject, size, rating icon and
        // author; indexes 0, 1 and 4 are icon columns.
        GridColumn[] cols = new GridColumn[] {
            new GridColumn(downloadStatusIcon, null, 16),
            new GridColumn(attachmentIcon, null, 16),
            new GridColumn(bundle.lookup("main.table.col.subject"), null, 200),
            new GridColumn(bundle.lookup("main.table.col.size"), null, 70),
            new GridColumn(ratingBwIcon, null, 16),
            new GridColumn(bundle.lookup("main.table.col.from"), null, 100),
        };
        
        cols[0].setAlignment(SwingConstants.CENTER);
        cols[0].setSortable(false);
        cols[0].setComparator(new ItemIndexComparator());
        cols[0].setRenderer(iconProvider);
        cols[0].setTooltip(bundle.lookup("main.table.col.dl_status"));
        
        cols[1].setAlignment(SwingConstants.CENTER);
        cols[1].setSortable(false);
        cols[1].setComparator(new SortKeyExtractor());
        cols[1].setRenderer(iconProvider);
        cols[1].setTooltip(bundle.lookup("main.table.col.file_type"));
        
        cols[2].setOrder(1);
        
        cols[3].setAlignment(SwingConstants.RIGHT);
        cols[3].setComparator(new ResultComparator());

        cols[4].setAlignment(SwingConstants.CENTER);
        cols[4].setSortable(false);
        cols[4].setComparator(new ItemOrderComparator());
        cols[4].setRenderer(iconProvider);
        cols[4].setTooltip(bundle.lookup("main.table.col.from_rating"));
        
        cols[5].setOrder(2);
        
        resultTable.setColumns(cols);
        resultTable.setSelectable(false);
        resultTable.setFocusable(false);
        resultTable.setPreferredViewportSize(new Dimension(INT_TEST_WIDTH, 150));
        // Text cells are ordered with the bundle loader's collator, and the table starts sorted by
        // the subject column.
        resultTable.setComparator(resourceLoader.getCollator());
        resultTable.sortByColumn(2, true);
        // The renderer is told by index which columns hold name, type and preview data, so these
        // indexes must follow the column array above; highlights come from the tabbed pane's job
        // set.
        FileListRenderer renderer = new FileListRenderer(context, this);
        renderer.setNameColumn(0);
        renderer.setTypeColumn(1);
        renderer.setPreviewColumn(4);
        renderer.setHighlights(context.getTabbedPane().getAllJobSet());
        resultTable.setCellStyler(renderer);
        
        JScrollPane scrollPane = new JScrollPane(resultTable);
        // Placing the header in the scroll pane's column header view keeps it visible while rows
        // scroll.
        scrollPane.setColumnHeaderView(resultTable.getHeader());
        panel.add(scrollPane, "expand=xy, fill=xy");

        // Icon columns 0, 1 and 4 get fixed widths.
        ComponentUtil.fixColumnWidth(resultTable, 0);
        ComponentUtil.fixColumnWidth(resultTable, 1);
        ComponentUtil.fixColumnWidth(resultTable, 4);

        panel.add(Box.createVerticalStrut(4));
        testStatusLabel = new JLabel();
        panel.add(testStatusLabel);
        // Sets the status text for the row count the table shows at this point.
        updateTestStatus();
    }



    /**
     * Sets all nine file-type rows to the same state, in the order they were laid out.
     */
    void setFileTypesSelected(boolean state) {
        fileTypeBox3.setChecked(state);
        fileTypeBox6.setChecked(state);
        fileTypeBox1.setChecked(state);
        fileTypeBox2.setChecked(state);
        fileTypeBox5.setChecked(state);
        fileTypeBox7.setChecked(state);
        fileTypeBox4.setChecked(state);
        fileTypeBox8.setChecked(state);
        fileTypeBox0.setChecked(state);
    }
    
    
    /**
     * Calls super first so the panel is displayable, then queues DeferredInit on the event
     * dispatch thread, where it runs after the current event; it is queued again on every
     * addNotify.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        EventQueue.invokeLater(new DeferredInit(this));
    }
    
    
    /**
     * Rating rows take their icon and localized text from Rating for the given rating, resolved in
     * the supplied bundle, and keep the rating as their value.
     */
    private CheckBoxRow createRatingBox(int rate, LocaleProperties bwBundle) {
        return new CheckBoxRow(this, Rating.iconForRating(rate), Rating.localizedTextFor(rate, bwBundle), rate);
    }
    
    
    /**
     * Status rows get a text key from ArticleStatus and resolve it in this panel's bundle.
     */
    private CheckBoxRow createStatusBox(int status) {
        return new CheckBoxRow(this, ArticleStatus.statusIconFor(status), bundle.lookup(ArticleStatus.statusTextFor(status)), status);
    }
    
    
    /**
     * Link-style button colored with the text field foreground of the current look and feel.
     */
    private OptionsLink createSelectButton(String label) {
        OptionsLink button = new OptionsLink(label);
        button.setForeground(UIManager.getColor("TextField.foreground"));
        return button;
    }
    
    
    /**
     * Formats the table's displayed row count into the localized test status message.
     */
    protected void updateTestStatus() {
        Object[] formatArgs = new Object[] { new Integer(resultTable.getDisplayedRowCount()) };
        testStatusLabel.setText(resourceLoader.format(bundle, "dialog.filter.label.test_status", formatArgs));
    }
    
    
    /**
     * Fonts are compared by identity and set only on a change, which avoids a redundant setFont
     * call when the emphasis is unchanged.
     */
    private void setLabelEmphasis(JLabel label, boolean show) {
        Font font = show ? boldFont : plainFont;
        if (label.getFont() != font) label.setFont(font);
    }
    
    
    /**
     * Bold when search text is present or the reply choice is yes or no; "either" and no selection
     * both give -1 and count as unset, and search options alone do not bold it.
     */
    protected void updateSubjectEmphasis() {
        boolean show = subjectBox.getDocument().getLength() > 0
            || getChoice(replyChoice) != -1;
        setLabelEmphasis(subjectLabel, show);
    }
    
    
    /**
     * Bold when author text is present or any of the four rating rows is checked.
     */
    protected void updateFromEmphasis() {
        boolean show = fromBox.getDocument().getLength() > 0
            || fromRatingBox1.isChecked()
            || fromRatingBox3.isChecked()
            || fromRatingBox2.isChecked()
            || fromRatingBox4.isChecked();
        setLabelEmphasis(fromLabel, show);
    }
    
    
    /**
     * Bold when either size field has any text, whether or not it parses as a size.
     */
    protected void updateSizeEmphasis() {
        boolean show = sizeMinField.getDocument().getLength() > 0
            || sizeMaxField.getDocument().getLength() > 0;
        setLabelEmphasis(sizeLabel, show);
    }
    
    
    /**
     * Bold when any of the nine file-type rows is checked.
     */
    protected void updateFileTypeEmphasis() {
        boolean show = fileTypeBox3.isChecked()
            || fileTypeBox6.isChecked()
            || fileTypeBox1.isChecked()
            || fileTypeBox2.isChecked()
            || fileTypeBox5.isChecked()
            || fileTypeBox7.isChecked()
            || fileTypeBox8.isChecked()
            || fileTypeBox4.isChecked()
            || fileTypeBox0.isChecked();
        setLabelEmphasis(fileTypeLabel, show);
    }
    
    
    protected void updateStatusEmphasis() {
        boolean show = dlStatusBox5.isChecked()
            || dlStatusBox6.isChecked()
            || dlStatusBox7.isChecked();
        setLabelEmphasis(dlStatusLabel, show);
    }
    
    
    /**
     * Only the has-part-info choice counts; complete and part-0 values alone never bold the label.
     */
    protected void updatePartInfoEmphasis() {
        boolean show = getChoice(hasPartInfoChoice) != -1;
        setLabelEmphasis(partInfoLabel, show);
    }
    
    
    /**
     * The dependent controls are enabled only for yes (1); no (0), either and no selection (-1)
     * disable them while keeping their selected values.
     */
    protected void updatePartInfoEnabled() {
        boolean show = getChoice(hasPartInfoChoice) == 1;
        completeLabel.setEnabled(show);
        completeChoice.setEnabled(show);
        part0Label.setEnabled(show);
        part0Choice.setEnabled(show);
    }


    /**
     * Returns the ArticleStatus stored as the item's extra; an extra of another type throws
     * ClassCastException, and a null extra is returned as null.
     */
    public ArticleStatus create(FlaggedValue item) {
        return (ArticleStatus) item.getExtra();
    }

}
