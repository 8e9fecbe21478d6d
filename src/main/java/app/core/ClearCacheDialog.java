/*
 * Asks for confirmation and then clears cached data at one of three scopes: everything, one
 * server, or one group of a server. The scope comes from whichever of the inherited allButton,
 * serverButton or groupButton is selected. Answering No throws CancelledException. After deleting,
 * it refreshes every open article tab showing affected data, then the tabbed pane itself.
 */
package app.core;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

public class ClearCacheDialog extends ClearCachePanel implements ApplyablePage {

    public ClearCacheDialog(AppContext app) {
        super(app);
    }

    public String getTitle() {
        return messages.lookup("dialog.clear_cache.label.title");
    }

    public boolean isActive() {
        return true;
    }

    public Component getView() {
        return this;
    }

    public BundleLoader getSettings() {
        return resources;
    }

    public NamedItemList[] getGroups() {
        return entries;
    }

    public void apply() throws CancelledException {
        String msg = messages.lookup("dialog.clear_cache.message.conf_del");
        Object ml = ComponentUtil.wrapMessage(msg, this);
        String title = messages.lookup("dialog.clear_cache.message.conf_del_title");
        int result = JOptionPane.showConfirmDialog(getRootPane(), ml, title, JOptionPane.YES_NO_OPTION);
        switch(result) {
            case JOptionPane.YES_OPTION:
                // The in-memory cache is cleared before any files are removed, whichever scope is
                // chosen.
                app.getCacheManager().clear();
                String cacheDirPath = app.getFilterManager().getCacheDir();
                if(allButton.isSelected()) {
                    FileUtils.deleteContents(new File(cacheDirPath));
                } else if(serverButton.isSelected()) {
                    // The server and group scopes depend on server, and also group for the group
                    // scope, being set. Only asserts check this.
                    assert server != null;
                    FileUtils.deleteRecursively(app.getBackupFile(server.getId()));
                } else if(groupButton.isSelected()) {
                    assert server != null;
                    assert group != null;
                    FileUtils.deleteRecursively(app.getFileFor(server.getId(), group.getName()));
                } else {
                    assert false;
                }
                TabContent[] tabs = app.getTabbedPane().getTabs();
                for (int i = 0; i < tabs.length; i++) {
                    // The "all" scope refreshes every ArticleTabPanel. The server scope refreshes
                    // tabs whose selected feed is the same object as server, compared with ==. The
                    // group scope also requires the selected category to be group.
                    if (tabs[i] instanceof ArticleTabPanel && (allButton.isSelected() || ((ArticleTabPanel) tabs[i]).getSelectedFeed() == server
                            && (serverButton.isSelected() || ((ArticleTabPanel) tabs[i]).getSelectedCategory() == group))) {
                        tabs[i].refresh();
                    }
                }
                app.getTabbedPane().refresh();
                break;

            case JOptionPane.NO_OPTION:
                // Throwing here reports the refusal to the caller, and nothing has been deleted
                // yet.
                throw new CancelledException();

            // A dialog closed without an answer returns CLOSED_OPTION and lands here. Nothing is
            // deleted and no exception is thrown.
            default:
                assert false : result;
                break;
        }
    }
}
