/*
 * Builds a radio choice between showing all groups and binary groups only, with an indented text
 * field for binary newsgroup names below it. The initial choice and field text come from the
 * filter manager's preferences. Both buttons are also wrapped as ButtonSpec entries in a single
 * NamedItemList exposed through groups. The field is editable only while the binary-only option is
 * selected.
 */
package app.core;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SearchOptionsPanel extends JPanel implements Icons, UiConstants {
    protected final AppContext application;
    protected final BundleLoader settings;
    protected final LocaleProperties bundle;
    protected final Settings2 prefs;
    protected final JRadioButton showAllButton;
    protected final JRadioButton showBinButton;
    protected final JTextField pathField;
    protected final NamedItemList[] groups;

    public SearchOptionsPanel(AppContext application) {
        super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
        this.application = application;
        settings = application.getBundles();
        bundle = settings.getBundle("/bundles/zenrero");
        prefs = application.getFilterManager();
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        NamedItemList mg = new NamedItemList();
        ButtonGroup bg = new ButtonGroup();
        showAllButton = new JRadioButton(bundle.lookup("dialog.group_search.button.show_all.name"));
        add(showAllButton);
        bg.add(showAllButton);
        // Each ButtonSpec pairs a button with its bundle key prefix so the pair can be listed in
        // groups.
        mg.add(new ButtonSpec(bundle, "dialog.group_search.button.show_all", showAllButton));
        showBinButton = new JRadioButton(bundle.lookup("dialog.group_search.button.show_bin.name"));
        add(showBinButton);
        bg.add(showBinButton);
        mg.add(new ButtonSpec(bundle, "dialog.group_search.button.show_bin", showBinButton));
        // Preselects the button that matches the stored binaries-only preference.
        if (prefs.isShowBinariesOnly()) {
            showBinButton.setSelected(true);
        } else {
            showAllButton.setSelected(true);
        }
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(p);
        // The 40-pixel strut indents the field under the radio buttons.
        p.add(Box.createHorizontalStrut(40));
        pathField = new JTextField();
        pathField.setColumns(25);
        pathField.setMargin(insets);
        pathField.addFocusListener(placeholder);
        pathField.setText(prefs.getBinaryNewsgroups());
        p.add(pathField);
        groups = new NamedItemList[]{mg};
        // Added after the initial selection, so that selection does not reach the listener;
        // updateFieldState is called directly instead.
        showBinButton.addItemListener(new ShowBinListener(this));
        updateFieldState();
    }

    protected void updateFieldState() {
        // With opaque off, the disabled field leaves its background unpainted.
        boolean enable = showBinButton.isSelected();
        pathField.setEnabled(enable);
        pathField.setOpaque(enable);
    }
}
