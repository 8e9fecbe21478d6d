package app.core;

import java.awt.Component;

public class FilterOptionsPanel extends FilterPanel2 implements ApplyablePage {

    public FilterOptionsPanel(AppContext context) {
        super(context);
    }

    public void apply() throws DataException {
        matchPanel.commit();

        Settings2 settings = app.getFilterManager();
        settings.setField(getSelectedField());
        settings.setMatch(matchPanel.getMatch());
        settings.save();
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
