/*
 * Exposes the inherited match-type panel as a settings page. apply only validates the panel's
 * selection and writes nothing. Title, view and settings come from the base panel's messages and
 * resources.
 */
package app.core;

import java.awt.Component;

/**
 * Dialog page for the search options.
 */
public class SearchOptionsDialog extends ZenreroPanel implements ApplyablePage {

    public SearchOptionsDialog(AppContext context, int level) {
        super(context, level);
    }

    public int getResultCount() {
        // The value returned is the panel's match type.
        return this.contentPanel.getMatchType();
    }

    public void apply() throws DataException {
        // A DataException from the selection check propagates unchanged to the caller of apply.
        this.contentPanel.checkSelection();
    }

    public String getTitle() {
        return this.messages.lookup("dialog.search_options.title");
    }

    public boolean isActive() {
        return true;
    }

    public Component getView() {
        return this;
    }

    public BundleLoader getSettings() {
        return this.resources;
    }

    public NamedItemList[] getGroups() {
        // This page supplies no action groups.
        return null;
    }
}
