/*
 * Wraps a FontChooser in a padded panel so it can be shown as a page, passing fonts into the
 * chooser and reading its selected font back.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FontChooserPanel extends JPanel implements ApplyablePage {
    protected final BundleLoader context;
    protected final LocaleProperties bundle;
    protected final String title;
    protected final FontChooser chooser;

    public FontChooserPanel(BundleLoader context) {
        this(context, null);
    }

    public FontChooserPanel(BundleLoader context, String title) {
        super(new BorderLayout(0, 0));
        this.context = context;
        this.bundle = context.getBundle("/bundles/font chooser");
        // A null or empty title falls back to the label.title entry of the font chooser bundle.
        this.title = !TextUtils.isEmpty(title) ? title : bundle.lookup("label.title");
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        chooser = new FontChooser(context);
        add(chooser, BorderLayout.CENTER);
    }

    public void applyFont(Font font) {
        chooser.applyFont(font);
    }

    public Font selectedFont() {
        return chooser.getSelectedFont();
    }

    @Override
    public Component getView() {
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Applying has no effect; the chosen font is only available through selectedFont.
     */
    @Override
    public void apply() {
    }

    @Override
    public BundleLoader getSettings() {
        return context;
    }

    @Override
    public NamedItemList[] getGroups() {
        // No named groups are offered, and this returns null rather than an empty array.
        return null;
    }
}
