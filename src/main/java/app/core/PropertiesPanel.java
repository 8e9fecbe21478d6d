package app.core;

import java.awt.Component;

/**
 * The panel that shows properties of downloadable binary files.
 */
public class PropertiesPanel extends BasePropertiesPanel implements Browsable {
    
    
    /**
     * Constructs the panel that shows properties of downloadable binary files.
     * @param ctx Application context.
     * @param file binary file item to display.
     */
    public PropertiesPanel(AppContext ctx, ArticleStatus file) {
        super(ctx, file);
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle() {
        return messages.lookup("dialog.properties.label.title");
    }

    /**
     * {@inheritDoc}
     */
    public boolean isActive() {
        // False for this page, and the class does not implement ApplyablePage, so it has no apply
        // step.
        return false;
    }    

    /**
     * {@inheritDoc}
     */
    public Component getView() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public BundleLoader getSettings() {
        return formatter;
    }

    /**
     * {@inheritDoc}
     */
    public NamedItemList[] getGroups() {
        // Null: this page lists no groups.
        return null;
    }
    
}
