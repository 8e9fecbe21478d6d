/*
 * Builds a tabbed settings panel with five tabs: headers, downloads, general, appearance and
 * article history. Each control is created and filled from the stored settings in one long
 * constructor, and the controls are kept in final fields so other code can read the user's choices
 * back later. Item listeners on the enabling checkboxes and look-and-feel radio buttons work with
 * updateEnabledState to keep dependent fields enabled or disabled. Three buttons send action
 * commands to actionPerformed, which opens the cache-clear, history-clear or file-type dialog.
 * hasChanges compares the look-and-feel and pending settings-directory choices against values
 * captured at construction.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own ActionListener for the cache-clear, history-clear and file-type buttons, and
 * tells them apart by action command string. The other listeners are separate objects that are
 * given this panel.
 */
public class SettingsPanel extends JPanel implements ActionListener, Icons, UiConstants {

    /**
     * Source of the bundle loader, the settings objects, the tabbed pane and the storage manager
     * used by the dialogs.
     */
    protected final AppContext application;
    /**
     * Formats numbers for the numeric fields and builds error messages; it is also passed to the
     * numeric documents, browse buttons and font widgets.
     */
    protected final BundleLoader context;
    /**
     * Every visible label, tooltip and dialog text is looked up through this bundle, so it must be
     * loaded before any control is built.
     */
    protected final LocaleProperties bundle;
    protected final JTabbedPane tabs;
    protected final JCheckBox createSubdirBox;
    protected final JCheckBox createPfSubdirBox;
    protected final JCheckBox autoUnpackBox;
    protected final JCheckBox autoRemoveBox;
    /**
     * Shares a ButtonGroup with dlYesButton, so exactly one of the two is selected; the initial
     * choice comes from isDownloadDuplicates.
     */
    protected final JRadioButton dlNoButton;
    protected final JRadioButton dlYesButton;
    protected final JTextField downloadDirField;
    protected final JCheckBox historySaveBox;
    protected final JTextField historyCountField;
    protected final JButton historyClearButton;
    protected final JLabel historyUnitsLabel;
    protected final JCheckBox cacheValidateBox;
    protected final JTextField cacheValidateField;
    protected final JLabel cacheValidateUnitsLabel;
    protected final JButton cacheClearButton;
    protected final FontLabel fontPicker;
    /**
     * Raw combo backed by a LookAndFeelModel; it is null when lafSupported is false, as are the
     * three look-and-feel radio buttons and the custom class field below.
     */
    protected final JComboBox lafCombo;
    protected final JRadioButton lafSystemButton;
    protected final JRadioButton lafInstalledButton;
    protected final JRadioButton lafCustomButton;
    protected final JTextField lafCustomField;
    protected final JCheckBox tableRowBgBox;
    protected final JCheckBox tableRowLinesBox;
    /**
     * Null when the system tray is not supported, in which case no main-window group is added to
     * the appearance tab.
     */
    protected final JCheckBox minToTrayBox;
    protected final JTextField settingsDirField;
    protected final JCheckBox downloadBox;
    protected final JCheckBox downloadAllBox;
    protected final JCheckBox discardBox;
    protected final JCheckBox deleteBox;
    protected final JCheckBox cancelBox;
    protected final JCheckBox removeBox;
    protected final JCheckBox removeAllBox;
    protected final JCheckBox closeArticlesTabBox;
    protected final JCheckBox closeNzbTabBox;
    protected final JTextField replyPrefixesField;
    protected final JTextField rangeSizeField;
    protected final JCheckBox blimBox;
    protected final JTextField blimField;
    protected final JLabel blimUnitsLabel;
    protected final SelectionModeCombo selectionPolicy;
    protected final JTextField cacheDirField;
    /**
     * Filled from application.getFilterManager(); all the initial control values on the headers,
     * downloads, general and appearance tabs are read through it.
     */
    protected final Settings2 settings;
    /**
     * Ini-backed look-and-feel preferences from the runtime config; the saved system flag and
     * class name are read from it once.
     */
    protected final LookAndFeelSettings lafPrefs;
    /**
     * Resource settings that supply the "config.dir" and "config.dir.new" values for the
     * settings-directory field and isSettingsDirChanged.
     */
    protected final Settings paths;
    protected final NumberFormat numberFormat;
    /**
     * Reused argument buffer for formatted messages; clearHistory writes only slot 0 before
     * formatting its error text.
     */
    protected final Object[] messageArgs = new Object[4];
    /**
     * One list of button specs per tab, in the same order the tabs are added: headers, downloads,
     * general, appearance, article history.
     */
    protected final NamedItemList[] tabGroups;
    /**
     * Captured once at construction so that isLafChanged can compare the current radio choice
     * against what was stored.
     */
    protected final boolean systemLafSelected;
    /**
     * Saved look-and-feel class name at construction, or null when look-and-feel selection is not
     * supported; isLafChanged compares against it.
     */
    protected final String savedLafClass;
    /**
     * Pending settings directory as it stood when the panel was built; isSettingsDirChanged
     * compares the current stored value against it.
     */
    protected final String newSettingsDir;
    /**
     * False on macOS, where no look-and-feel group is built and every look-and-feel field stays
     * null; each method that touches those fields checks this flag first.
     */
    protected final boolean lafSupported;

    /**
     * Null until loadFont reads the stored article font or chooseFont stores the user's pick; it
     * is not written back to the settings here.
     */
    protected Font cachedFont = null;

    protected static final String[] numberStrings = {
        "0", //NON-NLS
        "1", //NON-NLS
        "2", //NON-NLS
        "3", //NON-NLS
        "4", //NON-NLS
        "5", //NON-NLS
        "6", //NON-NLS
        "7", //NON-NLS
        "8", //NON-NLS
        "9", //NON-NLS
        "10", //NON-NLS
        "11", //NON-NLS
        "12", //NON-NLS
        "13", //NON-NLS
        "14", //NON-NLS
        "15", //NON-NLS
        "16", //NON-NLS
        "17", //NON-NLS
        "18", //NON-NLS
        "19", //NON-NLS
        "20" //NON-NLS
    };

    // CONSTRUCTORS -----------------------------------------------------------

    public SettingsPanel(final AppContext app) {
        // The tabbed pane is later added at CENTER, so it fills the whole panel.
        super(new BorderLayout(0, 0));

        // Set instance variables
        this.application = app;
        // The loader must be assigned before the bundle lookup on the next line, and every label
        // below depends on that bundle.
        context = application.getBundles();
        bundle = context.getBundle("/bundles/zenrero"); // NON-NLS

        settings = application.getFilterManager();
        paths = application.getResources();
        numberFormat = NumberFormat.getInstance();

        // Create tabs
        tabs = new JTabbedPane();
        add(tabs, BorderLayout.CENTER);

        // Group titles reuse the current look-and-feel label font, so titled borders match
        // ordinary labels.
        Font titleFont = UIManager.getFont("Label.font"); // NON-NLS
        // Inner padding of each titled group (top 2, sides and bottom 5), combined with its titled
        // border in a compound border.
        Border groupPadding = BorderFactory.createEmptyBorder(2, 5, 5, 5);
        Border tabPadding = BorderFactory.createEmptyBorder(10, 10, 10, 10);

        // -- Headers tab ----------------------------------------------------

        JPanel headersTab = new JPanel(new FormLayout(
                "columns=1, padding=0, align=top:left, fill=x, expand=x")); // NON-NLS
        headersTab.setBorder(tabPadding);
        headersTab.setOpaque(false);
        tabs.addTab(bundle.lookup("dialog.settings.label.hdr_tab"), headersTab);

        // Two columns, so each label added here is followed by its control on the same row: range
        // size, then reply prefixes.
        JPanel sizeGroup = new JPanel(new FormLayout(
                "columns=2, padding=3:4:3:0, align=center:left, fill=x")); // NON-NLS
        sizeGroup.setOpaque(false);
        headersTab.add(sizeGroup);

        sizeGroup.add(new JLabel(bundle.lookup("dialog.settings.label.range_size")));
        JPanel rangeSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rangeSizePanel.setOpaque(false);
        sizeGroup.add(rangeSizePanel);

        // Read before the field exists so the stored value can be formatted into it after the
        // numeric document is installed.
        int rangeSize = settings.getRangeSize();

        rangeSizeField = new JTextField();
        rangeSizeField.setColumns(10);
        rangeSizeField.setHorizontalAlignment(JTextField.RIGHT);
        // The document is replaced before setText, because setDocument swaps the text model and
        // would discard any text set earlier.
        rangeSizeField.setDocument(new NumericDocument(context, 10));
        rangeSizeField.setMargin(insets);
        rangeSizeField.addFocusListener(placeholder);
        // Formatted through the bundle loader so the initial number uses its number format rather
        // than a plain integer string.
        rangeSizeField.setText(context.formatNumber(rangeSize));
        rangeSizePanel.add(rangeSizeField);

        rangeSizePanel.add(Box.createHorizontalStrut(5));
        rangeSizePanel.add(new JLabel(bundle.lookup("dialog.shared.label.range_size_units")));

        sizeGroup.add(new JLabel(bundle.lookup("dialog.settings.label.reply_prefixes")));

        replyPrefixesField = new JTextField();
        replyPrefixesField.setColumns(10);
        replyPrefixesField.setMargin(insets);
        replyPrefixesField.addFocusListener(placeholder);
        replyPrefixesField.setText(settings.getReplyPrefixes());
        replyPrefixesField.setToolTipText(bundle.lookup("dialog.settings.label.reply_prefixes_tip")); // NON-NLS
        sizeGroup.add(replyPrefixesField);

        // Show segment selection mode
        JPanel selectionGroup = new JPanel(new FormLayout(
                "cols=1, padx=0, pady=0, halign=left")); // NON-NLS
        selectionGroup.setOpaque(false);
        TitledBorder selectionBorder = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.sel_policy")); // NON-NLS
        selectionBorder.setTitleFont(titleFont);
        selectionGroup.setBorder(BorderFactory.createCompoundBorder(selectionBorder, groupPadding));
        headersTab.add(Box.createVerticalStrut(8));
        headersTab.add(selectionGroup);

        // Its wrap width is set further down, once the cache-directory row exists and its
        // preferred width can be measured.
        WrappingLabel selectionInfo = new WrappingLabel(bundle.lookup("dialog.settings.label.sel_info"));
        selectionGroup.add(selectionInfo);

        selectionGroup.add(Box.createVerticalStrut(2));

        selectionPolicy = new SelectionModeCombo(application);
        // The combo starts at the stored selection policy; it is built with the application
        // context rather than with bundle strings.
        selectionPolicy.setSelectionMode(settings.getSelectionPolicy());
        selectionGroup.add(selectionPolicy);

        JPanel cacheHeader = new JPanel(new FormLayout("cols=1, padx=0, pady=0, halign=left")); // NON-NLS
        cacheHeader.setOpaque(false);
        TitledBorder cacheTitle = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.cache_title")); // NON-NLS
        cacheTitle.setTitleFont(titleFont);
        cacheHeader.setBorder(BorderFactory.createCompoundBorder(cacheTitle, groupPadding));
        headersTab.add(Box.createVerticalStrut(8));
        headersTab.add(cacheHeader);

        // Show cache directory field
        cacheHeader.add(new JLabel(bundle.lookup("dialog.settings.label.cache_dir")));
        cacheHeader.add(Box.createVerticalStrut(2));

        JPanel cacheDirRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cacheDirRow.setOpaque(false);
        cacheHeader.add(cacheDirRow);

        cacheDirField = new JTextField();
        cacheDirField.setColumns(30);
        cacheDirField.setMargin(insets);
        // Starts with the stored cache directory; the browse button next to it is given this
        // field, so a chosen path can end up in it.
        cacheDirField.setText(settings.getCacheDir());
        cacheDirField.addFocusListener(placeholder);
        cacheDirRow.add(cacheDirField);

        cacheDirRow.add(Box.createHorizontalStrut(5));

        BrowseButton cacheDirBrowser = new BrowseButton(cacheDirField, context);
        cacheDirBrowser.setToolTipText(bundle.lookup("dialog.settings.button.browse_cache_dir.short_desc")); // NON-NLS
        cacheDirBrowser.setDialogTitle(bundle.lookup("dialog.settings.button.browse_cache_dir.title")); // NON-NLS
        cacheDirRow.add(cacheDirBrowser);

        // Cache validation
        int cacheValidSize = settings.getCacheValidityPeriod();

        cacheHeader.add(Box.createVerticalStrut(5));

        JPanel cacheValidPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cacheValidPanel.setOpaque(false);
        cacheHeader.add(cacheValidPanel);

        cacheValidateBox = new JCheckBox(bundle.lookup("dialog.settings.button.cache_validate.name"));
        cacheValidateBox.setOpaque(false);
        // Ticked only for a stored period below 10000, e.g. 60 ticks the box, while 10000 or more
        // leaves it clear.
        cacheValidateBox.setSelected(cacheValidSize < 10000);
        cacheValidPanel.add(cacheValidateBox);

        cacheValidPanel.add(Box.createHorizontalStrut(5));

        cacheValidateField = new JTextField();
        cacheValidateField.setColumns(6);
        cacheValidateField.setMargin(insets);
        cacheValidateField.addFocusListener(placeholder);
        cacheValidateField.setHorizontalAlignment(JTextField.RIGHT);
        cacheValidateField.setDocument(new NumericDocument(context, 5));

        // Shows the stored period only when it lies in 0..9999, and otherwise shows 24. For
        // example 60 shows 60, and both 12000 and -1 show 24; with -1 the box above is still
        // ticked because -1 is below 10000.
        int validMins = ((cacheValidSize >= 0) && (cacheValidSize < 10000)) ? cacheValidSize : 24;
        cacheValidateField.setText(context.formatNumber(validMins));
        cacheValidPanel.add(cacheValidateField);

        cacheValidPanel.add(Box.createHorizontalStrut(5));

        cacheValidateUnitsLabel = new JLabel(bundle.lookup("dialog.settings.label.validate_cache_units"));
        cacheValidPanel.add(cacheValidateUnitsLabel);

        // Clear cache button
        cacheHeader.add(Box.createVerticalStrut(5));

        cacheClearButton = new JButton(bundle.lookup("dialog.settings.button.cache_clear.name")); // NON-NLS
        // Enabled only if nothing was downloading when the panel was built; the state is not
        // rechecked later in this class.
        cacheClearButton.setEnabled(!application.getTabbedPane().isAnyDownloading());
        // Must match the literal compared in actionPerformed, or the click is ignored.
        cacheClearButton.setActionCommand("cc1"); //NON-NLS
        cacheClearButton.addActionListener(this);
        cacheHeader.add(cacheClearButton);

        // File type management
        JPanel fileTypeGroup = new JPanel(new FormLayout(
                "columns=2, padding=0:0:0:0, align=center:left")); // NON-NLS
        fileTypeGroup.setOpaque(false);
        TitledBorder fileTypeTitle = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.file_types_title")); // NON-NLS
        fileTypeTitle.setTitleFont(titleFont);
        fileTypeGroup.setBorder(BorderFactory.createCompoundBorder(fileTypeTitle, groupPadding));
        headersTab.add(Box.createVerticalStrut(8));
        headersTab.add(fileTypeGroup);

        WrappingLabel fileTypeInfo = new WrappingLabel(bundle.lookup("dialog.settings.label.file_types_info"));
        // The extra constraint gives the explanation right-hand padding so it does not touch the
        // button in the second column.
        fileTypeGroup.add(fileTypeInfo, "padding=0:5:0:0"); // NON-NLS

        JButton fileTypesButton = new JButton(bundle.lookup("dialog.settings.button.file_types.name")); // NON-NLS
        fileTypesButton.setActionCommand("cft2"); // NON-NLS
        fileTypesButton.addActionListener(this);
        fileTypeGroup.add(fileTypesButton, "align=center:right"); // NON-NLS

        // Wrap explanations to the width of the cache directory row
        int infoWidth = cacheDirRow.getPreferredSize().width;
        selectionInfo.setWrapWidth(infoWidth);
        // The file-type explanation shares a row with its button, so it wraps to the common width
        // less the button width and 5 pixels. For example, a 400-pixel row and a 90-pixel button
        // give 305.
        fileTypeInfo.setWrapWidth(infoWidth - fileTypesButton.getPreferredSize().width - 5);

        // -- Downloads tab --------------------------------------------------

        JPanel downloadsTab = new JPanel(new FormLayout(
                "columns=1, padding=0, align=top:left, fill=x, expand=x")); // NON-NLS
        downloadsTab.setOpaque(false);
        downloadsTab.setBorder(tabPadding);
        tabs.addTab(bundle.lookup("dialog.settings.label.dl_tab"), downloadsTab);

        // Show download directory field
        JPanel downloadPathGroup = new JPanel(new FormLayout(
                "cols=1, padx=0, pady=0, halign=left")); // NON-NLS
        downloadPathGroup.setOpaque(false);
        TitledBorder downloadPathBorder = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.dl_dir_title")); // NON-NLS
        downloadPathBorder.setTitleFont(titleFont);
        downloadPathGroup.setBorder(BorderFactory.createCompoundBorder(downloadPathBorder, groupPadding));
        downloadsTab.add(downloadPathGroup);

        downloadPathGroup.add(new JLabel(bundle.lookup("dialog.settings.label.dl_to")));
        downloadPathGroup.add(Box.createVerticalStrut(2));

        JPanel downloadDirRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        downloadDirRow.setOpaque(false);
        downloadPathGroup.add(downloadDirRow);

        downloadDirField = new JTextField();
        downloadDirField.setColumns(30);
        downloadDirField.setMargin(insets);
        downloadDirField.addFocusListener(placeholder);
        // Starts with the stored download directory; the browse button beside it gets the same
        // field.
        downloadDirField.setText(settings.getDownloadDir());
        downloadDirRow.add(downloadDirField);

        downloadDirRow.add(Box.createHorizontalStrut(5));

        BrowseButton downloadDirBrowser = new BrowseButton(downloadDirField, context);
        downloadDirBrowser.setToolTipText(bundle.lookup("dialog.settings.button.browse_dl_dir.short_desc")); // NON-NLS
        downloadDirBrowser.setDialogTitle(bundle.lookup("dialog.settings.button.browse_dl_dir.title")); // NON-NLS
        downloadDirRow.add(downloadDirBrowser);

        // Show general download options
        downloadPathGroup.add(Box.createVerticalStrut(5));
        createSubdirBox = new JCheckBox(bundle.lookup("dialog.settings.button.create_subdir.name"));
        createSubdirBox.setOpaque(false);
        createSubdirBox.setSelected(settings.isCreateNewsgroupDir());
        downloadPathGroup.add(createSubdirBox);

        createPfSubdirBox = new JCheckBox(bundle.lookup("dialog.settings.button.create_pf_subdir.name"));
        createPfSubdirBox.setOpaque(false);
        createPfSubdirBox.setSelected(settings.isCreatePackedFilesDir());
        downloadPathGroup.add(createPfSubdirBox);

        // Show duplicate download options
        JPanel duplicateGroup = new JPanel(new BorderLayout(0, 5));
        duplicateGroup.setOpaque(false);
        TitledBorder duplicateBorder = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.dup_title")); // NON-NLS
        duplicateBorder.setTitleFont(titleFont);
        duplicateGroup.setBorder(BorderFactory.createCompoundBorder(duplicateBorder, groupPadding));
        downloadsTab.add(Box.createVerticalStrut(8));
        downloadsTab.add(duplicateGroup);

        duplicateGroup.add(new JLabel(bundle.lookup("dialog.settings.label.dup_label")), BorderLayout.NORTH);
        duplicateGroup.add(Box.createHorizontalStrut(15), BorderLayout.WEST);

        JPanel duplicatePanel = new JPanel(new FormLayout("cols=1, padx=0, pady=0, halign=left")); // NON-NLS
        duplicatePanel.setOpaque(false);
        duplicateGroup.add(duplicatePanel, BorderLayout.CENTER);

        // One stored flag selects either the "yes" or the "no" radio button, each built with the
        // matching selected state.
        boolean dlOn = settings.isDownloadDuplicates();

        dlYesButton = new JRadioButton(bundle.lookup("dialog.settings.button.dl_yes.name"), dlOn);
        dlYesButton.setOpaque(false);
        duplicatePanel.add(dlYesButton);

        dlNoButton = new JRadioButton(bundle.lookup("dialog.settings.button.dl_no.name"), !dlOn);
        dlNoButton.setOpaque(false);
        duplicatePanel.add(dlNoButton);

        // Grouping makes the two radio buttons mutually exclusive; without it both could be ticked
        // at once.
        ButtonGroup duplicateGroupModel = new ButtonGroup();
        duplicateGroupModel.add(dlYesButton);
        duplicateGroupModel.add(dlNoButton);

        // Show post-download file options
        JPanel fileGroup = new JPanel(new FormLayout("columns=1, padding=0, align=center:left")); // NON-NLS
        fileGroup.setOpaque(false);
        TitledBorder fileTitle = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.dl_files_title")); // NON-NLS
        fileTitle.setTitleFont(titleFont);
        fileGroup.setBorder(BorderFactory.createCompoundBorder(fileTitle, groupPadding));
        downloadsTab.add(Box.createVerticalStrut(8));
        downloadsTab.add(fileGroup);

        autoUnpackBox = new JCheckBox(bundle.lookup("dialog.settings.button.auto_unpack.name"));
        autoUnpackBox.setOpaque(false);
        autoUnpackBox.setSelected(settings.isAutoUnpack());
        fileGroup.add(autoUnpackBox);

        autoRemoveBox = new JCheckBox(bundle.lookup("dialog.settings.button.auto_remove.name"));
        autoRemoveBox.setOpaque(false);
        autoRemoveBox.setSelected(settings.isAutoRemove());
        fileGroup.add(autoRemoveBox);

        // -- General tab ----------------------------------------------------

        JPanel generalTab = new JPanel(new FormLayout(
                "columns=1, padding=0, align=top:left, fill=x, expand=x")); // NON-NLS
        generalTab.setOpaque(false);
        generalTab.setBorder(tabPadding);
        tabs.addTab(bundle.lookup("dialog.settings.label.general_tab"), generalTab);

        // Show settings directory
        JPanel settingsDirGroup = new JPanel(new FormLayout(
                "cols=1, padx=0, pady=0, halign=left")); // NON-NLS
        settingsDirGroup.setOpaque(false);
        TitledBorder settingsDirBorder = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.settings_dir_title")); // NON-NLS
        settingsDirBorder.setTitleFont(titleFont);
        settingsDirGroup.setBorder(BorderFactory.createCompoundBorder(settingsDirBorder, groupPadding));
        generalTab.add(settingsDirGroup);

        settingsDirGroup.add(new JLabel(bundle.lookup("dialog.settings.label.settings_dir")));
        settingsDirGroup.add(Box.createVerticalStrut(2));

        JPanel settingsDirRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        settingsDirRow.setOpaque(false);
        settingsDirGroup.add(settingsDirRow);

        // Current settings directory, shown only when no pending change is stored.
        String configDir = paths.getSetting("config.dir"); // NON-NLS
        // A non-empty pending directory takes precedence in the field. It is also kept in a final
        // field so that isSettingsDirChanged can tell whether it has changed since.
        newSettingsDir = paths.getSetting("config.dir.new"); // NON-NLS
        settingsDirField = new JTextField();
        settingsDirField.setColumns(30);
        settingsDirField.setMargin(insets);
        settingsDirField.addFocusListener(placeholder);
        // For example, with "config.dir" set to A and "config.dir.new" empty, the field shows A;
        // once "config.dir.new" holds B, it shows B.
        settingsDirField.setText((!TextUtils.isEmpty(newSettingsDir))
                ? newSettingsDir
                : configDir);
        settingsDirRow.add(settingsDirField);

        settingsDirRow.add(Box.createHorizontalStrut(5));

        BrowseButton settingsDirBrowser = new BrowseButton(settingsDirField, context);
        settingsDirBrowser.setToolTipText(bundle.lookup("dialog.settings.button.browse_settings_dir.short_desc")); // NON-NLS
        settingsDirBrowser.setDialogTitle(bundle.lookup("dialog.settings.button.browse_settings_dir.title")); // NON-NLS
        settingsDirRow.add(settingsDirBrowser);

        // Configuration checkboxes
        JPanel configGroup = new JPanel(new FormLayout("columns=1, padding=0, align=left")); // NON-NLS
        configGroup.setOpaque(false);
        TitledBorder configBorder = BorderFactory.createTitledBorder(bundle.lookup("dialog.settings.label.conf_title")); // NON-NLS
        configBorder.setTitleFont(titleFont);
        configGroup.setBorder(BorderFactory.createCompoundBorder(configBorder, groupPadding));
        generalTab.add(Box.createVerticalStrut(8));
        generalTab.add(configGroup);

        // Configuration explanation
        WrappingLabel configInfo = new WrappingLabel(bundle.lookup("dialog.settings.label.conf_info"));
        // Wraps to the same width as the header-tab explanations, so text on every tab breaks at
        // the same column.
        configInfo.setWrapWidth(infoWidth);
        configGroup.add(configInfo);

        configGroup.add(Box.createVerticalStrut(4));

        // Three columns, so the nine confirmation checkboxes below fill three rows in the order
        // they are added.
        JPanel configButtonPanel = new JPanel(new FormLayout(
                "columns=3, padding=0:5:0:5, align=left")); // NON-NLS
        configButtonPanel.setOpaque(false);
        configGroup.add(configButtonPanel);

        // Each confirmation checkbox starts from its matching isConfirm... flag through the
        // two-argument constructor.
        downloadBox = new JCheckBox(bundle.lookup("main.action.download.name"), settings.isConfirmDownload());
        downloadBox.setOpaque(false);
        configButtonPanel.add(downloadBox);

        downloadAllBox = new JCheckBox(bundle.lookup("main.action.download_all.name"), settings.isConfirmDownloadAll());
        downloadAllBox.setOpaque(false);
        configButtonPanel.add(downloadAllBox);

        discardBox = new JCheckBox(bundle.lookup("main.action.discard.name"), settings.isConfirmDiscard());
        discardBox.setOpaque(false);
        configButtonPanel.add(discardBox);

        deleteBox = new JCheckBox(bundle.lookup("main.action.delete.name"), settings.isConfirmDelete());
        deleteBox.setOpaque(false);
        configButtonPanel.add(deleteBox);

        cancelBox = new JCheckBox(bundle.lookup("main.action.cancel.name"), settings.isConfirmCancel());
        cancelBox.setOpaque(false);
        configButtonPanel.add(cancelBox);

        removeBox = new JCheckBox(bundle.lookup("main.action.remove.name"), settings.isConfirmRemove());
        removeBox.setOpaque(false);
        configButtonPanel.add(removeBox);

        removeAllBox = new JCheckBox(bundle.lookup("main.action.remove_all.name"), settings.isConfirmRemoveAll());
        removeAllBox.setOpaque(false);
        configButtonPanel.add(removeAllBox);

        closeArticlesTabBox = new JCheckBox(bundle.lookup("dialog.settings.label.close_articles_tab"), settings.isConfirmCloseArticles());
        closeArticlesTabBox.setOpaque(false);
        configButtonPanel.add(closeArticlesTabBox);

        closeNzbTabBox = new JCheckBox(bundle.lookup("dialog.settings.label.close_nzb_tab"), settings.isConfirmCloseNzb());
        closeNzbTabBox.setOpaque(false);
        configButtonPanel.add(closeNzbTabBox);

        // Bandwidth limiter
        JPanel blimGroup = new JPanel(new FormLayout("columns=1, padding=0, align=left")); // NON-NLS
        blimGroup.setOpaque(false);
        TitledBorder blimBorder = BorderFactory.createTitledBorder(bundle.lookup("dialog.settings.label.blim_title")); // NON-NLS
        blimBorder.setTitleFont(titleFont);
        blimGroup.setBorder(BorderFactory.createCompoundBorder(blimBorder, groupPadding));
        generalTab.add(Box.createVerticalStrut(8));
        generalTab.add(blimGroup);

        // Bandwidth limiter explanation
        WrappingLabel blimInfo = new WrappingLabel(bundle.lookup("dialog.settings.label.blim_info"));
        blimInfo.setWrapWidth(infoWidth);
        blimGroup.add(blimInfo);

        JPanel blimPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        blimPanel.setOpaque(false);

        blimGroup.add(Box.createVerticalStrut(5));
        blimGroup.add(blimPanel);

        // A positive rate turns the limiter on; zero or a negative value leaves the checkbox clear
        // and the field empty.
        int blim = settings.getDownloadRateLimit();

        blimBox = new JCheckBox(bundle.lookup("dialog.settings.button.blim.name"));
        blimBox.setOpaque(false);
        blimBox.setSelected(blim > 0);
        blimPanel.add(blimBox);

        blimPanel.add(Box.createHorizontalStrut(5));

        blimField = new JTextField();
        blimField.setColumns(6);
        blimField.setMargin(insets);
        blimField.addFocusListener(placeholder);
        blimField.setHorizontalAlignment(JTextField.RIGHT);
        // Installed before any text is set, for the same reason as the range-size field: the new
        // document would discard earlier text.
        blimField.setDocument(new NumericDocument(context, 5));

        // The field is filled only for a positive limit, e.g. 200 shows "200", and 0 leaves it
        // blank for the user to type into.
        if (blim > 0) {
            blimField.setText(context.formatNumber(blim));
        }
        blimPanel.add(blimField);

        blimPanel.add(Box.createHorizontalStrut(5));

        blimUnitsLabel = new JLabel(bundle.lookup("dialog.settings.label.blim_units"));
        blimPanel.add(blimUnitsLabel);

        // -- Appearance tab -------------------------------------------------

        JPanel appearanceTab = new JPanel(new FormLayout(
                "columns=1, padding=0, align=top:left, fill=x, expand=x")); // NON-NLS
        appearanceTab.setOpaque(false);
        appearanceTab.setBorder(tabPadding);
        tabs.addTab(bundle.lookup("dialog.settings.label.appearance_tab"), appearanceTab);

        // -- Art font panel

        JPanel artPanel = new JPanel(new FormLayout(
                "cols=1, padx=0, pady=0, halign=left")); // NON-NLS
        artPanel.setOpaque(false);
        TitledBorder artTitle = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.art_title")); // NON-NLS
        artTitle.setTitleFont(titleFont);
        artPanel.setBorder(BorderFactory.createCompoundBorder(artTitle, groupPadding));
        appearanceTab.add(artPanel);

        JPanel artFontPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        artFontPanel.setOpaque(false);
        artPanel.add(artFontPanel);

        JLabel fontLabel = new JLabel(bundle.lookup("dialog.settings.label.art_font")); // NON-NLS
        artFontPanel.add(fontLabel);

        artFontPanel.add(Box.createHorizontalStrut(5));

        fontPicker = new FontLabel(context);
        // Shows the stored article font; the cachedFont field is left untouched here and is filled
        // lazily by loadFont.
        fontPicker.showFont(settings.getCachedArticleFont());
        artFontPanel.add(fontPicker);

        artFontPanel.add(Box.createHorizontalStrut(5));

        JButton fontButton = new JButton(bundle.lookup("dialog.settings.button.art_select_font.name")); // NON-NLS
        // Not default-capable, so pressing Enter in an enclosing dialog does not activate it.
        fontButton.setDefaultCapable(false);
        fontButton.setToolTipText(bundle.lookup("dialog.settings.button.art_select_font.short_desc")); // NON-NLS
        // This button is handled by its own listener object given this panel, not by
        // actionPerformed.
        fontButton.addActionListener(new SelectArticleFontListener(this));
        artFontPanel.add(fontButton);

        // -- Look-and-feel panel

        lafPrefs = application.getRuntimeConfig().getIniFile();
        systemLafSelected = lafPrefs.isUseSystem();

        // On macOS the whole look-and-feel group is skipped and the else branch leaves all its
        // fields null.
        lafSupported = !SystemUtils.isMacOs();

        if (lafSupported) {
            JPanel lafPanel = new JPanel(new FormLayout(
                    "columns=1, padding=0:0:0:0, align=top:left")); // NON-NLS
            lafPanel.setOpaque(false);
            TitledBorder lafTitle = BorderFactory.createTitledBorder(
                    bundle.lookup("dialog.settings.label.laf_title")); // NON-NLS
            lafTitle.setTitleFont(titleFont);
            lafPanel.setBorder(BorderFactory.createCompoundBorder(lafTitle, groupPadding));
            appearanceTab.add(Box.createVerticalStrut(8));
            appearanceTab.add(lafPanel);

            lafSystemButton = new JRadioButton(bundle.lookup(
                    "dialog.settings.button.laf_system.name"), systemLafSelected);
            lafSystemButton.setOpaque(false);
            lafPanel.add(lafSystemButton);

            JPanel lafRadioPanel = new JPanel(new FormLayout(
                    "columns=2, padding=2:0:2:0, align=top:left")); // NON-NLS
            lafRadioPanel.setOpaque(false);
            lafPanel.add(lafRadioPanel);

            lafInstalledButton = new JRadioButton(bundle.lookup(
                    "dialog.settings.button.laf_installed.name"), false);
            lafInstalledButton.setOpaque(false);
            lafRadioPanel.add(lafInstalledButton);

            // This local variable shadows the lafCombo field; the field is reached through
            // this.lafCombo from here until the end of the block.
            LookAndFeelModel lafCombo = new LookAndFeelModel(this);
            this.lafCombo = new JComboBox(lafCombo);
            this.lafCombo.setToolTipText(
                    bundle.lookup("dialog.settings.label.laf_installed_tip")); // NON-NLS

            String lafClass = lafPrefs.getClassName();
            savedLafClass = lafClass;

            // A null name means the saved class is not among the installed looks and feels known
            // to the model.
            String lafName = lafCombo.findNameForClass(lafClass);

            // When the saved class is installed, the combo selects its name, and the installed
            // radio is ticked unless the system look is in use. Otherwise the combo falls back to
            // its first entry and the installed radio stays clear.
            if (lafName != null) {
                this.lafCombo.setSelectedItem(lafName);
                lafInstalledButton.setSelected(!systemLafSelected);
            } else {
                this.lafCombo.setSelectedIndex(0);
            }
            lafRadioPanel.add(this.lafCombo);

            lafCustomButton = new JRadioButton(bundle.lookup(
                    "dialog.settings.button.laf_custom.name"), false);
            lafCustomButton.setOpaque(false);
            lafRadioPanel.add(lafCustomButton);

            lafCustomField = new JTextField();
            lafCustomField.setColumns(30);
            lafCustomField.setMargin(insets);
            lafCustomField.addFocusListener(placeholder);
            lafCustomField.setToolTipText(
                    bundle.lookup("dialog.settings.label.laf_custom_tip")); // NON-NLS

            // The custom radio is chosen only when the system look is off, the saved class is not
            // installed and the class name is non-empty; the class name then prefills the field.
            if (!systemLafSelected && (lafName == null) && !TextUtils.isEmpty(lafClass)) {
                lafCustomField.setText(lafClass);
                lafCustomButton.setSelected(true);
            }
            lafRadioPanel.add(lafCustomField);

            // With all three radios grouped, at most one is selected; when none of the cases above
            // applies, only the system radio can be ticked.
            ButtonGroup lafGroup = new ButtonGroup();
            lafGroup.add(lafSystemButton);
            lafGroup.add(lafInstalledButton);
            lafGroup.add(lafCustomButton);
        } else {
            // Every look-and-feel field is assigned here because final fields must be set on both
            // branches; later code guards on lafSupported before using them.
            lafCombo = null;
            lafCustomButton = lafInstalledButton = lafSystemButton = null;
            lafCustomField = null;
            savedLafClass = null;
        }
        // -- Table panel

        JPanel tablePanel = new JPanel(new FormLayout(
                "columns=1, padding=0:0:0:0, align=top:left")); // NON-NLS
        tablePanel.setOpaque(false);
        TitledBorder tableTitle = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.tables_title")); // NON-NLS
        tableTitle.setTitleFont(titleFont);
        tablePanel.setBorder(BorderFactory.createCompoundBorder(tableTitle, groupPadding));
        appearanceTab.add(Box.createVerticalStrut(8));
        appearanceTab.add(tablePanel);

        tableRowBgBox = new JCheckBox(bundle.lookup("dialog.settings.button.tables_row_bg.name"));
        tableRowBgBox.setOpaque(false);
        tableRowBgBox.setSelected(settings.isAlternateRowBg());
        tablePanel.add(tableRowBgBox);

        tableRowLinesBox = new JCheckBox(bundle.lookup("dialog.settings.button.tables_row_lines.name"));
        tableRowLinesBox.setOpaque(false);
        tableRowLinesBox.setSelected(settings.isPaintRowLines());
        tablePanel.add(tableRowLinesBox);

        // -- Main window panel

        if (UiUtil.isTraySupported()) {
            JPanel mainPanel = new JPanel(new FormLayout(
                    "columns=1, padding=0:0:0:0, align=top:left")); // NON-NLS
            mainPanel.setOpaque(false);
            TitledBorder mainTitle = BorderFactory.createTitledBorder(
                    bundle.lookup("dialog.settings.label.main_window_title")); // NON-NLS
            mainTitle.setTitleFont(titleFont);
            mainPanel.setBorder(BorderFactory.createCompoundBorder(mainTitle, groupPadding));
            appearanceTab.add(Box.createVerticalStrut(8));
            appearanceTab.add(mainPanel);

            minToTrayBox = new JCheckBox(bundle.lookup("dialog.settings.button.min_to_tray.name"));
            minToTrayBox.setOpaque(false);
            minToTrayBox.setSelected(settings.isMinimizeToSystemTray());
            mainPanel.add(minToTrayBox);
        } else {
            minToTrayBox = null;
        }

        // -- Article history tab --------------------------------------------

        JPanel articlesTab = new JPanel(new FormLayout(
                "columns=1, padding=0, align=top:left, fill=x, expand=x")); // NON-NLS
        articlesTab.setOpaque(false);
        articlesTab.setBorder(tabPadding);
        tabs.addTab(bundle.lookup("dialog.settings.label.history_tab"), articlesTab);

        JPanel historyHeader = new JPanel(new FormLayout(
                "columns=1, padding=0:0:0:0, align=top:left")); // NON-NLS
        historyHeader.setOpaque(false);
        TitledBorder historyTitle = BorderFactory.createTitledBorder(
                bundle.lookup("dialog.settings.label.history_lifespan")); // NON-NLS
        historyTitle.setTitleFont(titleFont);
        historyHeader.setBorder(BorderFactory.createCompoundBorder(historyTitle, groupPadding));
        articlesTab.add(historyHeader);

        // Text is set after construction, unlike the other wrapping labels; it wraps to the shared
        // info width.
        WrappingLabel historyInfo = new WrappingLabel();
        historyInfo.setText(bundle.lookup("dialog.settings.label.history_info"));
        historyInfo.setWrapWidth(infoWidth);
        historyHeader.add(historyInfo);

        JPanel historyInputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        historyInputPanel.setOpaque(false);

        historyHeader.add(Box.createVerticalStrut(4));
        historyHeader.add(historyInputPanel);

        // Zero or less means history is not kept; this value drives both the checkbox and the day
        // count below.
        int historySaveDays = settings.getHistoryDays();

        historySaveBox = new JCheckBox(bundle.lookup("dialog.settings.button.history_save.name"));
        historySaveBox.setOpaque(false);
        historySaveBox.setSelected(historySaveDays > 0);
        historyInputPanel.add(historySaveBox);

        historyInputPanel.add(Box.createHorizontalStrut(5));

        historyCountField = new JTextField();
        historyCountField.setColumns(4);
        historyCountField.setMargin(insets);
        historyCountField.addFocusListener(placeholder);
        // The numeric document is installed before setText so the initial day count is not lost.
        historyCountField.setDocument(new NumericDocument(context, 2));
        // Shows the stored day count when history is on, and otherwise 14. For example 30 shows
        // 30, and 0 shows 14 with the box clear.
        historyCountField.setText(context.formatNumber((historySaveDays > 0) ? historySaveDays : 14));
        historyCountField.setHorizontalAlignment(JTextField.RIGHT);
        historyInputPanel.add(historyCountField);

        historyInputPanel.add(Box.createHorizontalStrut(5));

        historyUnitsLabel = new JLabel(bundle.lookup("dialog.settings.label.history_units"));
        historyInputPanel.add(historyUnitsLabel);

        // History clear button
        historyClearButton = new JButton(bundle.lookup("dialog.settings.button.history_clear.name")); // NON-NLS
        historyClearButton.setActionCommand("ch0"); //NON-NLS
        historyClearButton.addActionListener(this);
        historyHeader.add(Box.createVerticalStrut(5));
        historyHeader.add(historyClearButton);

        // -- Group buttons --------------------------------------------------

        PanelChangeListener changeListener = new PanelChangeListener(this);

        historySaveBox.addItemListener(changeListener);
        blimBox.addItemListener(changeListener);
        cacheValidateBox.addItemListener(changeListener);

        PanelSelectListener selectListener = new PanelSelectListener(this);

        // Radio listeners are added only when the radios exist; on macOS they are null.
        if (lafSupported) {
            lafSystemButton.addItemListener(selectListener);
            lafInstalledButton.addItemListener(selectListener);
            lafCustomButton.addItemListener(selectListener);
        }
        // Applies the initial enabled and opaque state once, matching the checkbox and radio
        // values set above.
        updateEnabledState();

        NamedItemList headerItems = new NamedItemList();

        // The browse buttons supply their own text and mnemonic text, while the other specs read
        // theirs from the bundle using the key prefix.
        headerItems.add(new ButtonSpec("dialog.settings.button.browse_cache_dir",
                cacheDirBrowser.getText(), cacheDirBrowser.getMnemonicText(),
                cacheDirBrowser));
        headerItems.add(new ButtonSpec(bundle, "dialog.settings.button.cache_validate", cacheValidateBox));
        headerItems.add(new ButtonSpec(bundle, "dialog.settings.button.cache_clear", cacheClearButton));
        headerItems.add(new ButtonSpec(bundle, "dialog.settings.button.file_types", fileTypesButton));

        NamedItemList downloadItems = new NamedItemList();
        downloadItems.add(new ButtonSpec("dialog.settings.button.browse_dl_dir",
                downloadDirBrowser.getText(), downloadDirBrowser.getMnemonicText(),
                downloadDirBrowser));
        downloadItems.add(new ButtonSpec(bundle, "dialog.settings.button.create_subdir", createSubdirBox));
        downloadItems.add(new ButtonSpec(bundle, "dialog.settings.button.dl_yes", dlYesButton));
        downloadItems.add(new ButtonSpec(bundle, "dialog.settings.button.dl_no", dlNoButton));
        downloadItems.add(new ButtonSpec(bundle, "dialog.settings.button.auto_unpack", autoUnpackBox));
        downloadItems.add(new ButtonSpec(bundle, "dialog.settings.button.auto_remove", autoRemoveBox));

        NamedItemList generalItems = new NamedItemList();
        generalItems.add(new ButtonSpec(bundle, "dialog.settings.button.blim", blimBox));

        NamedItemList appearanceItems = new NamedItemList();
        appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.art_select_font", fontButton));

        // Look-and-feel specs are added only when those radios exist, so the appearance list is
        // shorter on macOS.
        if (lafSupported) {
            appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.laf_system", lafSystemButton));
            appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.laf_installed", lafInstalledButton));
            appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.laf_custom", lafCustomButton));
        }
        appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.tables_row_bg", tableRowBgBox));
        appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.tables_row_lines", tableRowLinesBox));

        if (minToTrayBox != null) {
            appearanceItems.add(new ButtonSpec(bundle, "dialog.settings.button.min_to_tray", minToTrayBox));
        }
        NamedItemList articleItems = new NamedItemList();
        articleItems.add(new ButtonSpec(bundle, "dialog.settings.button.history_save", historySaveBox));
        articleItems.add(new ButtonSpec(bundle, "dialog.settings.button.history_clear", historyClearButton));

        // The array index matches the tab index, because the lists are in the same order as the
        // addTab calls.
        tabGroups = new NamedItemList[]{
            headerItems,
            downloadItems,
            generalItems,
            appearanceItems,
            articleItems
        };
    }

    // GETTERS & SETTERS ------------------------------------------------------

    protected Font loadFont() {
        // Loads the stored article font on first use only; after chooseFont stores a pick, that
        // pick is returned instead.
        if (cachedFont == null) {
            cachedFont = application.getFilterManager().getCachedArticleFont();
        }
        return cachedFont;
    }

    protected boolean isSystemLaf() {
        // With no look-and-feel controls, the system look counts as selected.
        return lafSupported ? lafSystemButton.isSelected() : true;
    }

    /**
     * Valid only when lafSupported is true, because it reads the radios and the combo directly;
     * isLafChanged checks that flag before calling it. Returns null when the system radio is
     * chosen or the combo index has no look-and-feel info.
     */
    protected String getSelectedLafClass() {
        if (lafInstalledButton.isSelected()) {
            LookAndFeelModel model = (LookAndFeelModel) lafCombo.getModel();

            UIManager.LookAndFeelInfo laf = model.getLookAndFeelInfo(lafCombo.getSelectedIndex());

            if (laf != null) {
                return laf.getClassName();
            }
        } else if (lafCustomButton.isSelected()) {
            return lafCustomField.getText();
        }
        return null;
    }

    protected boolean isLafChanged() {
        if (!lafSupported) {
            return false;
        }
        String currentLafClass = getSelectedLafClass();
        boolean systemLaf = isSystemLaf();

        // With a non-system choice but no class name, e.g. the custom radio with an empty field,
        // there is nothing to switch to, so this is not reported as a change.
        if (!systemLaf && TextUtils.isEmpty(currentLafClass)) {
            return false; // no look-and-feel class to switch to
        }
        // A change is either a flip of the system radio or a different class name. For example,
        // saved system=true with class X, then choosing installed X: the system flags differ, so
        // this returns true.
        return (systemLaf != systemLafSelected)
                || !TextUtils.equalsNullSafe(currentLafClass, savedLafClass);
    }

    /**
     * Compares the pending directory stored now with the one captured at construction, not with
     * the text field. For example, captured null and now D gives true, and an empty or unchanged
     * value gives false.
     */
    protected boolean isSettingsDirChanged() {
        String configDir = paths.getSetting("config.dir.new"); // NON-NLS

        return (!TextUtils.isEmpty(configDir)) && (!TextUtils.equalsNullSafe(configDir, this.newSettingsDir));
    }

    // PUBLIC METHODS ---------------------------------------------------------

    public boolean hasChanges() {
        // Only look-and-feel and settings-directory changes count here; other edited fields are
        // not reported.
        return isLafChanged() || isSettingsDirChanged();
    }

    /**
     * Each dependent field follows its controlling checkbox or radio. Opacity is switched together
     * with enabled, so a disabled field does not paint its own background. Called from the
     * constructor and, through the item listeners, on later changes.
     */
    protected void updateEnabledState() {
        boolean historySave = historySaveBox.isSelected();
        historyCountField.setOpaque(historySave);
        historyCountField.setEnabled(historySave);
        historyUnitsLabel.setEnabled(historySave);

        boolean blimEnabled = blimBox.isSelected();
        blimField.setEnabled(blimEnabled);
        blimField.setOpaque(blimEnabled);
        blimUnitsLabel.setEnabled(blimEnabled);

        boolean cacheValidate = cacheValidateBox.isSelected();
        cacheValidateField.setEnabled(cacheValidate);
        cacheValidateField.setOpaque(cacheValidate);
        cacheValidateUnitsLabel.setEnabled(cacheValidate);

        if (lafSupported) {
            boolean lafInst = lafInstalledButton.isSelected();
            lafCombo.setEnabled(lafInst);

            boolean lafCust = lafCustomButton.isSelected();
            lafCustomField.setEnabled(lafCust);
            lafCustomField.setOpaque(lafCust);
        }
    }

    /**
     * Wraps the cache-clear content in a generic component dialog anchored to this panel.
     */
    protected void showCacheClearDialog() {
        ClearCacheDialog dialog = new ClearCacheDialog(application);
        ComponentDialog clearCache = new ComponentDialog(dialog);
        clearCache.showDialog(this);
    }

    protected void clearHistory() {
        // Nothing is cleared unless the user answers Yes; closing the dialog also returns without
        // action.
        int confirm = JOptionPane.showConfirmDialog(this,
                bundle.lookup("dialog.settings.message.clear_history.conf"), // NON-NLS
                bundle.lookup("dialog.settings.message.clear_history.conf_title"), // NON-NLS
                JOptionPane.YES_NO_OPTION);

        if (confirm != JOptionPane.YES_OPTION) {
            return;
        }
        // The journal is reopened before pending items are cleared. If reopening throws,
        // clearPendingAll is skipped and the exception message goes into the error dialog through
        // messageArgs slot 0.
        try {
            application.getStorageManager().reopenJournal();
            application.getTabbedPane().clearPendingAll();
        } catch (IOException e) {
            messageArgs[0] = e.getMessage();
            JOptionPane.showMessageDialog(SettingsPanel.this,
                    context.format(
                            bundle.lookup("dialog.settings.message.clear_history.error"), // NON-NLS
                            messageArgs),
                    bundle.lookup("dialog.settings.message.clear_history.error_title"), // NON-NLS
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void chooseFont() {
        FontChooserPanel chooser = new FontChooserPanel(context);

        // The chooser starts from the cached font, loading it from settings on first use.
        chooser.applyFont(loadFont());

        ComponentDialog dialog = new ComponentDialog(chooser);
        dialog.showDialog(this);

        // Only OK updates the cached font and the preview label; any other result keeps the
        // previous font.
        if (dialog.getResult() == JOptionPane.OK_OPTION) {
            cachedFont = chooser.selectedFont();
            fontPicker.showFont(cachedFont);
        }
    }

    protected void showFileTypesDialog() {
        FileTypePanel fileTypes = new FileTypePanel(application);

        FilterDialog dialog = new FilterDialog(fileTypes);
        dialog.show(this);

        // Tabs are refreshed only when the file-type panel reports a selection after the dialog
        // closes.
        if (fileTypes.hasSelection()) {
            application.getTabbedPane().refreshAll();
        }
    }

    // IMPLEMENTATION: ActionListener -----------------------------------------
    public void actionPerformed(ActionEvent evt) {
        // Routes the three command strings set in the constructor to their dialogs; any other
        // command is ignored.
        String action = evt.getActionCommand();

        if (action == "cc1") { // NON-NLS
            showCacheClearDialog();
        } else if (action == "ch0") { // NON-NLS
            clearHistory();
        } else if (action == "cft2") { // NON-NLS
            showFileTypesDialog();
        }
    }
}
