/*
 * Builds a form for editing one newsgroup's settings: an encoding picker, then three optional
 * overrides (article range size, output directory and display font), each behind a checkbox. The
 * constructor stacks the rows top to bottom and fills each field from the group. A field shows the
 * group's own value when its override is on, and an inherited or effective value when it is off.
 * All three checkboxes are registered with one shared OverrideBoxListener. updateEnabledState
 * keeps each row's controls enabled only while its box is ticked. Encoding and font choices are
 * kept in the encoding and font fields, and this class never writes them back to the group.
 */
package app.core;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class BaseGroupEditPanel extends JPanel implements Icons, UiConstants {
    /**
     * These icons are static, so they are loaded once and shared by every panel. They are the
     * normal, rollover and pressed looks of the encoding arrow button.
     */
    protected static final ImageIcon arrowDownIcon =
            new ImageIcon(UiUtil.loadCachedImage("/resources/arrow_down.gif"));
    protected static final ImageIcon arrowDownLightIcon =
            new ImageIcon(UiUtil.loadCachedImage("/resources/arrow_down_light.gif"));
    protected static final ImageIcon arrowDownDarkIcon =
            new ImageIcon(UiUtil.loadCachedImage("/resources/arrow_down_dark.gif"));

    protected final AppContext app;
    protected final BundleLoader localizer;
    protected final LocaleProperties bundle;

    protected final JTextField rangeSizeField;
    protected final JTextField dirField;

    protected final JPanel encodingPanel;
    protected final JLabel encodingLabel;
    protected final JLabel rangeUnitsLabel;
    protected final FontLabel fontPreview;

    protected final JCheckBox overrideDirBox;
    protected final JCheckBox overrideRangeBox;
    protected final JCheckBox overrideFontBox;

    protected final JButton selectFontButton;

    protected final Newsgroup group;
    protected final BrowseButton browseButton;

    /**
     * The popup is built on the first showPopup call and reused after that, so the encoding model
     * is created at most once per panel.
     */
    private JPopupMenu popupMenu = null;
    /**
     * Holds the current encoding selection. The constructor seeds it from the group's view, and
     * updateEncoding replaces it.
     */
    protected Article encoding = null;
    /**
     * Stays null until resolveFont or an accepted chooser dialog fills it.
     */
    protected Font font = null;
    protected ArrayList recentDirs = null;
    protected final Object[] scratch = new Object[4];

    public BaseGroupEditPanel(AppContext app, Newsgroup group) {
        // The layout has a single column, so each add call below stacks one more row.
        super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
        this.app = app;
        this.group = group;

        localizer = app.getBundles();
        bundle = localizer.getBundle("/bundles/zenrero");

        this.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

        JPanel labels = new JPanel(new FormLayout("cols=2, padx=2, pady=2, halign=left"));
        add(labels);

        labels.add(new JLabel(bundle.lookup("dialog.group_edit.label.group")));
        labels.add(new JLabel(group.getName()));

        labels.add(new JLabel(bundle.lookup("dialog.group_edit.label.encoding")));
        encodingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labels.add(encodingPanel);

        encodingLabel = new JLabel();
        encodingPanel.add(encodingLabel);
        // This must run after encodingLabel exists. It reads getName from the group view, so that
        // view must not be null.
        updateEncoding(group.getGroupView());

        final IconButton arrowButton = new IconButton(arrowDownIcon);
        arrowButton.setRolloverIcon(arrowDownLightIcon);
        arrowButton.setPressedIcon(arrowDownDarkIcon);
        arrowButton.addActionListener(new EncodingPopupListener(this));

        encodingPanel.add(Box.createHorizontalStrut(5));
        encodingPanel.add(arrowButton);

        add(Box.createVerticalStrut(10));

        JPanel rangeRow = new JPanel(new FormLayout("cols=2, padx=0, pady=0, halign=left, valign=center"));
        add(rangeRow, "halign=fill, expand=x");

        int rangeSize = group.getRangeSize();
        int defaultRangeSize = app.getFilterManager().getRangeSize();

        boolean overrideRange = group.isRangeSizeValid();

        overrideRangeBox = new JCheckBox(bundle.lookup("dialog.group_edit.button.override_range_size"), overrideRange);
        rangeRow.add(overrideRangeBox);
        rangeRow.add(new JSeparator(JSeparator.HORIZONTAL), "halign=fill, expand=x");

        JPanel rangeFieldRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rangeFieldRow.add(Box.createHorizontalStrut(25));

        add(rangeFieldRow);

        rangeSizeField = new JTextField();
        rangeSizeField.setColumns(10);
        rangeSizeField.setHorizontalAlignment(JTextField.RIGHT);
        rangeSizeField.setDocument(new NumericDocument(localizer, 10));
        rangeSizeField.setMargin(insets);
        rangeSizeField.addFocusListener(placeholder);

        // Without a valid group range, the field shows the filter manager's default (for example
        // 500, formatted by the localizer). Ticking the box later then starts editing from the
        // inherited number.
        int rangeValue = overrideRange ? rangeSize : defaultRangeSize;
        rangeSizeField.setText(localizer.formatNumber((long) rangeValue));
        rangeFieldRow.add(rangeSizeField);

        rangeUnitsLabel = new JLabel(bundle.lookup("dialog.shared.label.range_size_units"));

        rangeFieldRow.add(Box.createHorizontalStrut(5));
        rangeFieldRow.add(rangeUnitsLabel);

        add(Box.createVerticalStrut(10));

        JPanel dirRow = new JPanel(new FormLayout("cols=2, padx=0, pady=0, halign=left, valign=center"));
        add(dirRow, "halign=fill, expand=x");

        String effectiveDir = group.getEffectiveOutputDir();
        String outputDir = group.getOutputDir();

        // The directory override counts as on only when the group has a non-empty output
        // directory. Otherwise the field shows the effective directory the group would use.
        boolean overrideDir = !TextUtils.isEmpty(outputDir);

        overrideDirBox = new JCheckBox(bundle.lookup("dialog.group_edit.button.override_dir"), overrideDir);
        dirRow.add(overrideDirBox);
        dirRow.add(new JSeparator(JSeparator.HORIZONTAL), "halign=fill, expand=x");

        JPanel dirFieldRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dirFieldRow.add(Box.createHorizontalStrut(25));

        add(dirFieldRow);

        dirField = new JTextField();
        dirField.setColumns(30);
        dirField.setMargin(insets);
        dirField.setText(overrideDir ? outputDir : effectiveDir);
        dirField.addFocusListener(placeholder);
        dirFieldRow.add(dirField);

        browseButton = new BrowseButton(dirField, localizer);
        browseButton.setToolTipText(bundle.lookup("dialog.group_edit.button.browse.short_desc"));
        browseButton.setDialogTitle(bundle.lookup("dialog.group_edit.button.browse.title"));

        dirFieldRow.add(Box.createHorizontalStrut(5));
        dirFieldRow.add(browseButton);

        add(Box.createVerticalStrut(10));

        JPanel fontRow = new JPanel(new FormLayout("cols=2, padx=0, pady=0, halign=left, valign=center"));
        add(fontRow, "halign=fill, expand=x");

        // The font override follows a non-empty font name, but the preview always shows
        // group.getFont().
        boolean overrideFont = !TextUtils.isEmpty(group.getFontName());

        overrideFontBox = new JCheckBox(bundle.lookup("dialog.group_edit.button.override_font"), overrideFont);
        fontRow.add(overrideFontBox);
        fontRow.add(new JSeparator(JSeparator.HORIZONTAL), "halign=fill, expand=x");

        JPanel fontFieldRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fontFieldRow.add(Box.createHorizontalStrut(25));

        add(fontFieldRow);

        fontPreview = new FontLabel(localizer);
        fontPreview.showFont(group.getFont());
        fontFieldRow.add(fontPreview);

        selectFontButton = new JButton(bundle.lookup("dialog.group_edit.button.select_font.name"));
        // Setting this to false stops this button from becoming the root pane's default button, so
        // Enter does not open the font chooser.
        selectFontButton.setDefaultCapable(false);
        selectFontButton.setToolTipText(bundle.lookup("dialog.group_edit.button.select_font.short_desc"));
        selectFontButton.addActionListener(new SelectGroupFontListener(this));
        fontFieldRow.add(Box.createHorizontalStrut(5));
        fontFieldRow.add(selectFontButton);

        OverrideBoxListener checkBoxListener = new OverrideBoxListener(this);
        overrideDirBox.addItemListener(checkBoxListener);
        overrideRangeBox.addItemListener(checkBoxListener);
        overrideFontBox.addItemListener(checkBoxListener);

        // This call must come last because it touches every row's controls. It makes their enabled
        // state match the checkbox states set above.
        updateEnabledState();
    }

    /**
     * Stores the selection and shows its name. The panel is revalidated because the label's width
     * may change with the new name.
     */
    protected void updateEncoding(Article sel) {
        encoding = sel;
        encodingLabel.setText(sel.getName());

        encodingPanel.revalidate();
        encodingPanel.repaint();
    }

    /**
     * Falls back to the group's font only while no font has been chosen, then caches it so later
     * calls return the same object.
     */
    protected Font resolveFont() {
        if (font == null) font = group.getFont();
        return font;
    }

    protected void updateEnabledState() {
        boolean b = overrideDirBox.isSelected();
        dirField.setEnabled(b);
        // Making a field non-opaque while its override is off stops its background from being
        // painted, so disabled fields blend into the panel.
        dirField.setOpaque(b);
        browseButton.setEnabled(b);

        b = overrideRangeBox.isSelected();
        rangeSizeField.setEnabled(b);
        rangeSizeField.setOpaque(b);
        rangeUnitsLabel.setEnabled(b);

        b = overrideFontBox.isSelected();
        fontPreview.setEnabled(b);
        selectFontButton.setEnabled(b);
    }

    /**
     * The menu comes from a fresh encoding model and reports selections through ForwardingHandler.
     * It opens just below the encoding label, at the label's left edge.
     */
    protected void showPopup() {
        if (popupMenu == null) {
            EncodingMenuBuilder menuBuilder = app.getCharsetRegistry().newEncodingModel(false);
            menuBuilder.addListener(new ForwardingHandler(this));
            popupMenu = menuBuilder.getPopupMenu();
        }
        popupMenu.show(encodingPanel, encodingLabel.getX(),
                encodingLabel.getY() + encodingLabel.getHeight());
    }

    /**
     * The chooser starts from the current font. Only a dialog result of 0 updates font and the
     * preview; any other result leaves both unchanged.
     */
    protected void chooseFont() {
        final FontChooserPanel chooser = new FontChooserPanel(localizer);
        chooser.applyFont(resolveFont());

        ComponentDialog dlg = new ComponentDialog(chooser);
        dlg.showDialog(this);
        if (dlg.getResult() == 0) {
            font = chooser.selectedFont();
            fontPreview.showFont(font);
        }
    }
}
