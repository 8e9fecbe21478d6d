/*
 * Settings page that, when applied, writes the chosen filter field and match type into the filter
 * manager and then calls its refreshMain. It is always active, serves as its own view and offers
 * no groups.
 */
package app.core;

import java.awt.Component;

public class FilterOptionsPanel extends BaseFilterOptionsPanel implements ApplyablePage {

    public FilterOptionsPanel(AppContext context) {
        super(context);
    }

    public void apply() throws DataException {
        // If this call throws, none of the settings below are written.
        matchPanel.checkSelection();

        Settings2 settings = app.getFilterManager();
        settings.setFilterHeader(getSelectedField());
        settings.setFilterStrength(matchPanel.getMatchType());
        settings.refreshMain();
    }

    public String getTitle() {
        return strings.lookup("dialog.filter_options.title");
    }

    public boolean isActive() {
        return true;
    }

    public Component getView() {
        return this;
    }

    public BundleLoader getSettings() {
        return bundles;
    }

    public NamedItemList[] getGroups() {
        return null;
    }
}
