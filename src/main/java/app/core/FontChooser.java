package app.core;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * This panel provides the font chooser's graphic user interface.
 */
public class FontChooser extends JPanel implements UiConstants {

    protected final BundleLoader bundleFactory;

    protected final LocaleProperties bundle;

    protected final JList fontList;

    protected final JComboBox sizeCombo;

    protected final TextLabel sampleLabel;

    public FontChooser(BundleLoader bundleFactory) {

        super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));

        this.bundleFactory = bundleFactory;

        this.bundle = bundleFactory.getBundle("/bundles/font chooser");

        // Each row takes three adds in order: the name column, a 10-pixel gap, then the size
        // column.
        JPanel container = new JPanel(new FormLayout("cols=3, padx=0, pady=0, halign=left, valign=top"));

        add(container);

        // create the font selection dialog and its subcomponents.

        container.add(new JLabel(bundle.lookup("label.name")));
        container.add(Box.createHorizontalStrut(10));
        container.add(new JLabel(bundle.lookup("label.size")));

        this.fontList = new JList(new FontFamilyListModel(this, bundleFactory.getLocale()));
        fontList.setVisibleRowCount(6);
        fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontList.addListSelectionListener(new UpdateOnSelect(this));

        container.add(new JScrollPane(fontList));
        container.add(Box.createHorizontalStrut(10));

        this.sizeCombo = new JComboBox(new FontSizeComboModel(this));
        sizeCombo.setEditable(true);
        sizeCombo.setMaximumRowCount(6);
        sizeCombo.addItemListener(new UpdateOnItemChange(this));

        container.add(sizeCombo);

        // Only a text field editor gets the narrow width and the numeric document; any other
        // editor is left as it is.
        Component component = sizeCombo.getEditor().getEditorComponent();

        if (component instanceof JTextField) {

            JTextField field = (JTextField) component;

            field.setColumns(3);
            field.setDocument(new NumericDocument(bundleFactory, 2));
        }

        // create the sample font output area

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        TitledBorder border = BorderFactory.createTitledBorder(etchedBorder, bundle.lookup("label.sample"));
        border.setTitleFont(UIManager.getFont("Label.font"));

        panel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        add(Box.createVerticalStrut(10));
        add(panel, "halign=fill, expand=x");

        sampleLabel = new TextLabel(this);
        sampleLabel.setText(bundle.lookup("label.sample_value"));

        panel.add(sampleLabel);

        // Selects SansSerif at size 12 and sets the sample font, so it must run after sampleLabel
        // exists.
        applyFont(null);
    }

    // returns the current font family
    public String getFontFamily() {

        int index = fontList.getSelectedIndex();

        // With nothing selected, the family is SansSerif.
        if (index == -1) return "SansSerif";

        FontEntry entry = (FontEntry) fontList.getModel().getElementAt(index);

        return entry.getFamily();
    }

    // returns the current font size
    public int getFontSize() {

        String s = ((String) sizeCombo.getSelectedItem());

        if (s != null) {

            try {

                int size = Integer.parseInt(s);

                // Sizes outside 1 to 99 become 12, so "0" and "100" both give 12; a null item or
                // text that is not a number, such as "abc", also gives 12.
                if (size <= 0 || size >= 100) {

                    return 12;

                } else {

                    return size;
                }

            } catch (NumberFormatException ex) { }
        }

        return 12;
    }

    // returns the selected font
    public Font getSelectedFont() {

        String family = getFontFamily();
        int size = getFontSize();

        // Logical names get a plain Font. Any other family goes through an attribute map whose
        // size is a Float, so 14 becomes 14.0f.
        if (FontNames.isLogicalName(family)) {

            return new Font(family, Font.PLAIN, size);

        } else {

            HashMap map = new HashMap(16);

            map.put(TextAttribute.FAMILY, family);
            map.put(TextAttribute.SIZE, new Float(size));

            return new Font(map);
        }
    }

    // sets the selected font, or the default font when null is given
    public void applyFont(Font font) {

        if (font != null) {

            // The family is asked for in the bundle's locale before it is matched against the
            // families of the list entries.
            selectFont(font.getFamily(bundleFactory.getLocale()), font.getStyle(), font.getSize());

        } else {

            selectFont("SansSerif", Font.PLAIN, 12);
        }
    }

    // selects the given family and size; an empty family becomes "SansSerif", a family
    // not in the list selects the first entry, and a non-positive size becomes 12; the
    // style is not used
    public void selectFont(String family, int style, int size) {

        if (TextUtils.isEmpty(family)) {

            family = "SansSerif";
        }

        FontFamilyListModel model = (FontFamilyListModel) fontList.getModel();

        int index = 0;

        // Scans from the end and stops at the first hit, so among entries that differ only in case
        // the last one wins. With no hit, the first entry is selected.
        for (int i = model.getSize() - 1; i >= 0; i--) {

            String s = ((FontEntry) model.getElementAt(i)).getFamily();

            if (s.equalsIgnoreCase(family)) {

                index = i;
                break;
            }
        }

        fontList.setSelectedIndex(index);
        fontList.ensureIndexIsVisible(index);

        if (size <= 0) size = 12;

        // The size is stored as a string because getFontSize parses the selected item as a String.
        // A size of 100 or more is shown as given, but getFontSize reads it back as 12.
        sizeCombo.setSelectedItem(Integer.toString(size));

        // The sample is set here directly as well, so it matches the selection once this call
        // returns.
        updateSample();
    }

    // updates the sample panel
    protected void updateSample() {

        sampleLabel.setFont(getSelectedFont());
    }
}
