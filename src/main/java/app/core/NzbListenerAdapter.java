/*
 * Keeps article tabs in step with the news-server list: adding, removing or updating a server
 * makes the owning panel refresh its article tabs, and an added server also becomes the selection
 * of each article tab whose header options have none.
 */
package app.core;

class NzbListenerAdapter implements NzbListener {
    
    /**
     * {@inheritDoc}
     */
    public void onAdded(NewsServer source) {
        owner.refreshArticleTabs();
        SourceSelectionPanel panel;
        // Select the new server in article tabs that have no selection yet
        for (TabContent current : owner.getTabs()) {
            if (current instanceof ArticleTabPanel) {
                panel = ((ArticleTabPanel)current).getHeaderOptions();
                if (panel.getSelectedItem() == null) 
                    panel.setSelectedItem(source);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void onRemoved(NewsServer source) {
        owner.refreshArticleTabs();
    }
    
    /**
     * {@inheritDoc}
     */
    public void onUpdated(NewsServer object) {
        owner.refreshArticleTabs();
    }

    NzbListenerAdapter(MainPanel owner) {
        this.owner = owner;
    }    

    /**
     * Every callback calls through this reference, so it must not be null.
     */
    final MainPanel owner;
    
}
