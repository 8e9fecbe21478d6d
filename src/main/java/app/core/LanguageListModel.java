package app.core;

class LanguageListModel extends SelectableListModel {
    
    /**
     * Constructs a list model backed by the locales of the specified panel.
     */
    LanguageListModel(LanguagePanelBase parent) {
        this.owner = parent;
    }

    /**
     * {@inheritDoc}
     */
    public int getSize() {
        return owner.locales.size();
    }

    /**
     * {@inheritDoc}
     */
    public Object getElementAt(int index) {
        return ((LocaleEntry)owner.locales.get(index)).getDisplayName();
    }

    final LanguagePanelBase owner;
    
}
