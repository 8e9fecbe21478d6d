/*
 * Main tab area that keeps article tabs, opened NZB-file tabs, search-result tabs and a downloads
 * panel, and fans operations out across them. Most methods take a getTabs() snapshot and dispatch
 * by tab type: ArticleTabPanel tabs forward to their accepted and rejected sub-panels, and other
 * panels are called directly. openDroppedFiles and openSearchResult share one GroupScanner
 * session, recreated when absent or stopped. Each of them runs an NzbParser thread per source and
 * registers the result with its panel. openedFiles lets a reopened file select its existing tab,
 * and closeTab removes the entry.
 */
package app.core;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class NzbTabbedPane extends MainPanel implements ByteCountListener {

	/**
	 * Maps each opened File to its CacheItemPanel; filled by openDroppedFiles and cleared per
	 * entry in closeTab.
	 */
	private final HashMap openedFiles = new HashMap();
	/**
	 * Created on demand by ensureSession and replaced once it stops running.
	 */
	private GroupScanner session = null;

	/**
	 * Reused buffers: collectNzbItems and collectAcceptedItems clear and refill them, so a
	 * returned list is valid only until the next call.
	 */
	private final ArrayList refreshers  = new ArrayList(8);
	private final ArrayList panels = new ArrayList(8);
	
	
	public NzbTabbedPane(AppContext c, IniConfig pc) {
		super(c, pc);
		c.getStatistics().addSpeedListener(this);
		// Calling onBytes(0) fills the rate label before the first statistics update arrives.
		onBytes(0);
		
		final int dragActionsSupport = DnDConstants.ACTION_COPY_OR_MOVE;
		// Drops of copy or move type go to a FileBatchHandler; the last argument makes the drop
		// target active.
		new DropTarget(this, dragActionsSupport, new FileBatchHandler(this, dragActionsSupport), true);
	}
	
	/**
	 * Returns the header options' selected item only when the selected tab is an article tab,
	 * otherwise null.
	 */
	public NewsServer newArticleTab() {
		TabContent pr = getSelectedTab();
		if (pr instanceof ArticleTabPanel) {
			return ((ArticleTabPanel)pr).getHeaderOptions().getSelectedItem();
		} else {
			return null;
		}
	}

	public Newsgroup getCurrentJob() {
		assert EventQueue.isDispatchThread(): Thread.currentThread();
		TabContent pr = getSelectedTab();
		if (pr instanceof ArticleTabPanel) {
			return ((ArticleTabPanel)pr).getHeaderOptions().getSelectedEngine();
		} else {
			return null;
		}
	}
	
	/**
	 * Gathers the selected engine of every article tab in tab order, skipping tabs with none
	 * selected; other tab types add nothing.
	 */
	public List getAllJobs() {
		assert EventQueue.isDispatchThread(): Thread.currentThread();
		ArrayList list = new ArrayList(tabs.getTabCount());
		TabContent[] prs = getTabs();
		for(int i = 0; i < prs.length; ++ i) {
			if (prs[i] instanceof ArticleTabPanel) {
				Newsgroup item = ((ArticleTabPanel)prs[i]).getHeaderOptions().getSelectedEngine();
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	public DownloadsPanel getDownloadsPanel() {
		return downloadsTab;
	}
	
	/**
	 * Returns the first article tab in tab order, whether or not it is selected; getSelectedNzbTab
	 * returns the selected one.
	 */
	public ArticleTabPanel getCurrentNzbTab() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				return (ArticleTabPanel)prs[i];
			}
		}
		return null;
	}

	/**
	 * Collects the accepted and rejected sub-panels of each article tab plus every CacheItemPanel
	 * tab into the given buffer.
	 */
	private ArrayList collectNzbItems(ArrayList buf) {
		buf.clear();
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				buf.add(nzbPanel.getAcceptedPanel());
				buf.add(nzbPanel.getRejectedPanel());
			} else if (prs[i] instanceof CacheItemPanel) {
				buf.add((CacheItemPanel)prs[i]);
			}
		}
		return buf;
	}
	
	/**
	 * Same as collectNzbItems, but takes DownloadListPanel tabs in place of CacheItemPanel tabs.
	 */
	private ArrayList collectAcceptedItems(ArrayList buf) {
		buf.clear();
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				buf.add(nzbPanel.getAcceptedPanel());
				buf.add(nzbPanel.getRejectedPanel());
			} else if (prs[i] instanceof DownloadListPanel) {
				buf.add((DownloadListPanel)prs[i]);
			}
		}
		return buf;
	}
	
	/**
	 * Union of each article tab's session group, the folders of its accepted and rejected panels,
	 * every cache panel and the downloads panel; the HashSet drops duplicates.
	 */
	public Set getAllJobSet() {
		HashSet set = new HashSet(64);

		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				Newsgroup folder = nzbPanel.getController().getSession();
				if (folder != null) set.add(folder);
				nzbPanel.getAcceptedPanel().collectFolders(set);
				nzbPanel.getRejectedPanel().collectFolders(set);
			} else if (prs[i] instanceof CacheItemPanel) {
				((CacheItemPanel)prs[i]).collectFolders(set);
			}
		}
						
		getDownloadsPanel().collectFolders(set);						
		return set;
	}

	/**
	 * Narrower than getAllJobSet: only the article tabs' session groups plus the folders of the
	 * given panel.
	 */
	public Set collectJobsFor(DownloadListPanel act) {
		HashSet set = new HashSet(64);
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				Newsgroup folder = nzbPanel.getController().getSession();
				if (folder != null) set.add(folder);
			}
		}
		act.collectFolders(set);
		return set;
	}
	
	public boolean isAnyDownloading() {
		TabContent[] p = getTabs();
		for(int i = 0; i < p.length; ++i) {
			if ((p[i] instanceof ArticleTabPanel) && ((ArticleTabPanel)p[i]).isBusy()) return true;
		}
		return false;
	}

	/**
	 * True when some other busy article tab has the same category object and a feed that shares a
	 * connection with k; the origin tab is never counted.
	 */
	public boolean isDuplicate(ArticleTabPanel origin, NewsServer k, Newsgroup g) {
		TabContent[] p = getTabs();
		for(int i = 0; i < p.length; ++i) {
			if ((p[i] != origin) && (p[i] instanceof ArticleTabPanel)) {
				ArticleTabPanel tab = (ArticleTabPanel)p[i];
				if (tab.isBusy()) {
					NewsServer k2 = tab.getSelectedFeed();
					if ((tab.getSelectedCategory() == g) && k2.sharesConnectionWith(k)) return true;
				}
			}
		}
		return false;
	}
	
	public ArticleTabPanel getSelectedNzbTab() {
		TabContent pr = getSelectedTab();
		return (pr != null && (pr instanceof ArticleTabPanel)) ? (ArticleTabPanel)pr : null;
	}
	
	/**
	 * Header options are loaded before the optional search tabs are added. Then the first tab is
	 * selected, followed by menu, batch and title updates and the tray state listener.
	 */
	public void onStartup() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getHeaderOptions().loadFromSettings();
			}
		}
						
		if (settings.isShowBbnTab()) {
			newWebSearchTab();
		}
		
		if (settings.isShowBsiTab()) {
			newBinSearchTab();
		}
		
		if (tabs.getTabCount() > 0) tabs.getSelectionModel().setSelectedIndex(0);

		app.getMenuBar().updateAll();

		updateInBatch();
		updateWindowTitle();
		
		// The frame is null when this pane is not yet inside one, and then no tray listener is
		// added.
		Frame frame = UiUtil.getParentFrame(this);
		if (frame != null) {
			frame.addWindowStateListener(new TrayStateListener(this, frame));
		}
	}
	
	/**
	 * If g is in the overall set, the downloads panel's filter is reset to the whole set. Then
	 * each list panel whose own set holds g is refiltered.
	 */
	public void refreshJob(Newsgroup g) {
		assert EventQueue.isDispatchThread();
		Set groups = getAllJobSet();
        if (groups.contains(g)) getDownloadsPanel().setFilter(groups);
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				refreshPanel(g, nzbPanel.getAcceptedPanel());
				refreshPanel(g, nzbPanel.getRejectedPanel());
			} else if (prs[i] instanceof DownloadListPanel) {
				refreshPanel(g, (DownloadListPanel)prs[i]);
			}
		}
	}
	
	/**
	 * Refilters only when the panel's set contains g, and repaints only when the panel is on
	 * screen.
	 */
	private void refreshPanel(Newsgroup g, DownloadListPanel panel) {
		Set groups = collectJobsFor(panel);
        if (groups.contains(g)) {
			panel.setFilter(groups);
			if (panel.isShowing()) panel.repaint();
        }
		
	}
	
	/**
	 * view, size and font are the earlier values. A changed group view is pushed to all list
	 * panels with both the old and new view, a changed range size re-applies the category, and a
	 * changed font name refreshes the filters.
	 */
	void onJobUpdated(Newsgroup group, Article view, int size, String font) {
		Article c = group.getGroupView();
		if (!c.equals(view)) {
			ArrayList refr = collectNzbItems(refreshers);
 			for(Iterator i = refr.iterator(); i.hasNext(); ) {
				((ToolPanel)i.next()).notifyGroupView(group, view, c);
			}
		}

		if (group.getRangeSize() != size) updateJob(group);
		if (!TextUtils.equalsNullSafe(group.getFontName(), font)) {
			refreshJob(group);
		}
	}

	/**
	 * Clears the font cache of groups without a font name, and refilters the list panels only if
	 * at least one was cleared.
	 */
	void updateJobs() {
		assert EventQueue.isDispatchThread();
		boolean b = false;
		for(Iterator i = getAllJobSet().iterator(); i.hasNext(); ) {
			Newsgroup item = (Newsgroup)i.next();
			if (!item.hasFontName()) {
				item.clearFontCache();
				b = true;
			}
		}
		if (b) {
			for(Iterator i = collectAcceptedItems(panels).iterator(); i.hasNext(); ) {
				((DownloadListPanel)i.next()).refreshFilter();
			}
		}
	}
	
	public void updateJob(Newsgroup g) {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.setCategory(g);
			}
		}
	}

	public void refreshTabs() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.reloadHeaders();
			}
		}
	}

	public void applyOption(ViewOption option) {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getAcceptedPanel().applyOption(option);
				nzbPanel.getRejectedPanel().applyOption(option);
			} else if (prs[i] instanceof ToolPanel) {
				((ToolPanel)prs[i]).applyOption(option);
			}
		}
	}

	public void applyViewSettings() {
		boolean paintRowLines = app.getFilterManager().isPaintRowLines();
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; i++) prs[i].setPaintRowLines(paintRowLines);
		repaint();
	}
	
	public void refreshAll() {
		TabContent[] prs = getTabs();
		for (int i = 0; i < prs.length; i++) prs[i].reload();
		repaint();
	}
	
	/**
	 * Queued through the unpack tab rather than opened as tabs here.
	 */
	public void openNzbFiles(File files[], boolean forcePriority) {
		unpackTab.addFiles(files, forcePriority);
	}
	
	/**
	 * A null array does nothing, and the method stops when no online server is available after the
	 * prompt.
	 */
	public void openDroppedFiles(File files[]) {
		if (files == null) return;
		
		if (!ensureServerConfigured()) return;
		ensureSession();
		
		CacheItemPanel lastPanel = null;
		// count is the tab count before any additions, so it is also the index of the first new
		// tab.
		int count = tabs.getTabCount();
		int c2 = count;

		assert(count > openedFiles.size()): count + " " + openedFiles.size();
		
		for(int i = 0; i < files.length; ++i) {
			File file = files[i];
			// Files without a .nzb suffix are skipped silently.
			if (isNzbFile(file)) {
				CacheItemPanel pane = (CacheItemPanel)openedFiles.get(files[i]);
				// A file already open gets no new tab, but the first such tab is remembered for
				// selection.
				if (pane != null) {
					 if (lastPanel == null) lastPanel = pane;
				} else {
					try {
						NzbParser p = new NzbParser(app, file, session);
						app.startThread(p, p.getThreadName()).start();
						CacheSource source = p.getResult();
						pane = new CacheItemPanel(app, actionMenus, tabHandler, source);
						String tabTitle = source.getName();
						String tipText = truncateTitle(tabTitle);
						addTab(pane, tipText, tabTitle);
						session.registerListener(source, pane);
						openedFiles.put(file, pane);
						++c2;
					} catch (IOException e) {
						Object[] params = new Object[] { e.getMessage() };
						JOptionPane.showMessageDialog(this, bundles.format(bundle.lookup("main.message.err"), params), bundle.lookup("main.nzb.message.open_err"), JOptionPane.ERROR_MESSAGE);
						// An IOException stops the loop, so later files are not opened while tabs
						// added earlier stay.
						break;
					}
				}
			}
		}
		
		// If tabs were added, the first new one is selected: with 4 tabs and 2 new files, tabs 4
		// and 5 are added and index 4 is selected. Otherwise the remembered open tab is selected.
		if (count < tabs.getTabCount()) {
			tabs.getSelectionModel().setSelectedIndex(count);
		} else if (lastPanel != null){
			TabContent[] prs = getTabs();
            for (int i = 0; i < prs.length; ++i) {
            	if (prs[i] == lastPanel) {
					tabs.getSelectionModel().setSelectedIndex(i);
            		break;
            	}
            }
		}
	}

    private boolean isNzbFile(File file) {
        // Matches the suffix case-insensitively, so "Show.NZB" counts, and null never does.
        return file != null && TextUtils.endsWithIgnoreCase(file.getName(), ".nzb");
    }
	
	private String truncateTitle(String tabTitle) {
		// Titles longer than 35 characters keep their first 35 plus "...", so a 40-character title
		// becomes 38 characters.
		if (tabTitle.length() > 35) {
			StringBuilder b = new StringBuilder(38);
			b.append(tabTitle, 0, 35);
			b.append("...");
			return b.toString();
		} else {
			return tabTitle;
		}
	}
	
	public void openSearchResult(SearchTab tab, StreamSource results) {
		assert EventQueue.isDispatchThread(): Thread.currentThread();
		
		if (!ensureServerConfigured()) return;
		
		int selIndex = -1;
		TabContent[] prs = getTabs();
	    for (int i = 0; i < prs.length; ++i) {
	    	if (prs[i] == tab) {
	    		selIndex = i;
	    		break;
	    	}
		}
		// Nothing happens when the search tab is no longer among the tabs.
		if (selIndex == -1) return;
		
		NzbFileArticlesPanel pane = tab.getFilter();
		// When the results panel already sits right after the search tab it is only selected;
		// otherwise a titled panel is inserted at that position.
		if (selIndex + 1 < tabs.getTabCount() && getTab(selIndex + 1) == pane) {
			tabs.getSelectionModel().setSelectedIndex(selIndex + 1);
		} else {
			Object[] params = new Object[] { tab.getSearchName() };
			String tabTitle = bundles.format(bundle, "main.web_search.label.nzb_tab_title", params);
			String s = tabs.getModel().getTab(selIndex).getText();

			// keep the trailing " [...]" suffix of the search tab's title
			if (s.endsWith("]")) {
				// For "cats [3]" the last space is at index 4, so " [3]" is appended to the new
				// title.
				int idx = s.lastIndexOf(' ');
				if (idx >= 0) {
					tabTitle += s.substring(idx);
				}
			}
			// The search tab keeps its results panel, so later results reuse it instead of
			// creating another.
			if (pane == null) {
				pane = new NzbFileArticlesPanel(app, actionMenus, tabHandler, tabTitle);
				tab.setFilter(pane);
			}
			addTab(pane, selIndex + 1, tabTitle, tabTitle, true);
		}
		
		ensureSession();
		
		try {
			// Each result stream is parsed on its own thread, and the source is registered with
			// the session before being added to the panel.
			NzbParser p = new NzbParser(app, results, session);
			app.startThread(p, p.getThreadName()).start();
			CacheSource src = p.getResult();
			session.registerListener(src, pane);
	        pane.addArticle(src);
		} catch (IOException e) {
			Object[] params = new Object[] { e.getMessage() };
			JOptionPane.showMessageDialog(this, bundles.format(bundle.lookup("main.message.err"), params), bundle.lookup("main.nzb.message.open_err"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The local array shadows the tabs field here; every ArticleTablePanel tab receives the error.
	 */
	public void notifyError(CacheSource src, Throwable err) {
		TabContent[] tabs = getTabs();
        for(int i = 0; i < tabs.length; ++i) {
        	if (tabs[i] instanceof ArticleTablePanel) {
        		((ArticleTablePanel)tabs[i]).onArticleError(src, err);
        	}
        }
	}

	/**
	 * With no online server the user may open the add-server dialog, and servers are checked again
	 * afterwards, so false means still none.
	 */
	private boolean ensureServerConfigured() {
		ServerList cfg = app.getConfigStore();
		
		if (!cfg.hasOnlineServers()) {
			if (JOptionPane.showConfirmDialog(this, ComponentUtil.wrapMessage(bundle.lookup("main.nzb.message.no_server_err"), this), bundle.lookup("main.message.no_server_title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				ActionDialogs.showAddServer(app);
			}
			if (!cfg.hasOnlineServers()) return false;
		}
		return true;
	}
	
	private void ensureSession() {
		if (session == null || !session.isRunning()) {
			session = new GroupScanner(app);
		}	
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		updateWindowTitle();
	}

	/**
	 * Shows "<tab title> - Zenrero", or just "Zenrero" when no tab is selected or its title is
	 * empty.
	 */
	void updateWindowTitle() {
		Frame frame = UiUtil.getParentFrame(this);
		if (frame != null) {
			TabContent panel = getSelectedTab();
			String s = null;
			if (panel != null) s= panel.getTabTitle();
			String title = TextUtils.isEmpty(s)? "Zenrero" : s + " - " + "Zenrero";
			frame.setTitle(title);
		}
	}
	
	public void resetArticleStates() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getController().cancelAll();
			}
		}
	}

	public void repaintDetails() {
		TabContent[] prs = getTabs();
		for(int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getHeaderOptions().repaint();
			}
		}
	}
	
	void applyEncoding(ArticleStatus encoding) {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getAcceptedPanel().applyEncoding(encoding);
				nzbPanel.getRejectedPanel().applyEncoding(encoding);
			} else if (prs[i] instanceof ToolPanel) {
				((ToolPanel)prs[i]).applyEncoding(encoding);
			}
		}
	}
	
	/**
	 * Unlike distributeCollection, this also clears the downloads panel.
	 */
	void clearPendingAll() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getAcceptedPanel().clearPending();
				nzbPanel.getRejectedPanel().clearPending();
			}
		}
		getDownloadsPanel().clearPending();
	}
	
	/**
	 * Adds the collection to the article tabs' sub-panels and the cache panels only, not the
	 * downloads panel.
	 */
	void distributeCollection(Collection complete) {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				nzbPanel.getAcceptedPanel().addAll(complete);
				nzbPanel.getRejectedPanel().addAll(complete);
			} else if (prs[i] instanceof CacheItemPanel) {
				((CacheItemPanel)prs[i]).addAll(complete);
			}
		}
	}

	public void retryFailed() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				ArticleTabPanel nzbPanel = (ArticleTabPanel)prs[i];
				// Only article tabs in the waiting state are resumed.
				if (nzbPanel.isWaiting()) nzbPanel.resumeDownload();
			}
		}
	}

	/**
	 * Article tabs refresh their lists, and any other StatefulTab saves its state instead.
	 */
	public void updateTabs() {
		TabContent[] prs = getTabs();
        for (int i = 0; i < prs.length; ++i) {
			if (prs[i] instanceof ArticleTabPanel) {
				((ArticleTabPanel)prs[i]).refreshLists();
			} else if (prs[i] instanceof StatefulTab) {
				((StatefulTab)prs[i]).saveState();
			}
		}
	}
	
	@Override
	protected void closeTab(TabContent panel) {
		if (panel instanceof CacheItemPanel) {
			// The entry is removed by the source's file before closing, so dropping the same file
			// later opens a fresh tab.
			openedFiles.remove(((CacheItemPanel)panel).getSource().getFile());
		}
		super.closeTab(panel);
	}
	
	public boolean confirmWithOption(Toggleable opt, String confirmKey, int itemCount) {
		// When the option is off no dialog is shown and the answer is yes. Ticking the box turns
		// the option off and refreshes settings whatever the answer.
		if (opt.isOn()) {
			Object[] params = new Object[] { itemCount };
			String msg = bundles.format(bundle.lookup(confirmKey + ".message"), params);
			LabeledCheckBox panel = new LabeledCheckBox(msg, bundle.lookup("main.message.dont_show_again"));
			String title = bundle.lookup(confirmKey + ".title");
		   	int ans = JOptionPane.showConfirmDialog(getRootPane(), panel, title, JOptionPane.YES_NO_OPTION);
		   	if (panel.isChecked()) {
		   		opt.setOn(false);
		   		settings.refreshMain();
		   	}
		   	return ans == JOptionPane.YES_OPTION;
		} else {
			return true;
		}
	}

	public void onBytes(long bytes) {
		assert EventQueue.isDispatchThread(): Thread.currentThread();
		// Writes into the shared formatArgs array, which is why this must stay on the event
		// thread.
		Object[] p = formatArgs;
		p[0] = bundles.formatSize(bytes);
		rateLabel.setText(bundles.format(bundle.lookup("main.label.dl_rate"), p));
	}
	
}
