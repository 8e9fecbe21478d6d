/*
 * Builds a padded one-column form with a localized label over a 30-column text field for typing a
 * name, with the label text read from the "/bundles/dir chooser" bundle. The field gets the
 * inherited insets and placeholder focus listener so it matches other inputs.
 */
package app.core;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CreateDirPanel extends JPanel implements UiConstants {
    protected final BundleLoader settings;
    protected final LocaleProperties bundle;
    protected final JTextField nameField;

    public CreateDirPanel(BundleLoader settings) {
        super(new FormLayout("cols=1, padx=0, pady=1, halign=left"));
        this.settings = settings;
        bundle = settings.getBundle("/bundles/dir chooser");
        setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        add(new JLabel(bundle.lookup("dialog.create_dir.label.name")));
        // Kept in a field so code outside the constructor can read the entered name.
        nameField = new JTextField();
        nameField.setColumns(30);
        nameField.setMargin(insets);
        nameField.addFocusListener(placeholder);
        add(nameField);
    }
}
