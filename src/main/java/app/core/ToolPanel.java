package app.core;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Base of the article lists of a tab: a table of articles with the actions
 * download, download all, discard, delete, cancel, mark as downloaded or not,
 * choose the encoding, properties, open, select all and copy.
 */
public abstract class ToolPanel extends DownloadListPanel implements ListCallback {

	protected final JProgressBar progressBar = new JProgressBar(0, 1000);

	private Action downloadAllAction = null;
	private Action discardAction = null;
	private Action deleteAction = null;
	private Action markAction = null;
	private Action unmarkAction = null;
	private Action copyAction = null;
	private EncodingMenuBuilder encodingMenu = null;
	private EncodingMenuBuilder encodingPopupMenu = null;
	private JMenuItem selectAllItem = null;
	private JMenuItem selectAllPopupItem = null;
	/** Which items are discarded instead of listed: 0 none, 1 incomplete, 2 complete. */
	private int discardMode = 0;

	public ToolPanel(AppContext app, MnemonicAssigner mnemonics, TooltipMouseListener tooltips) {
		super(app, mnemonics, new ArticleFileTransferHandler(app), tooltips);

		// Columns 0 and 1 are 16-pixel icon columns without sorting; subject and size restore
		// their widths, defaulting to 380 and 80.
		GridColumn[] columns = new GridColumn[4];
		columns[0] = new GridColumn(ArticleStatus.statusIconFor(0), 16);
		columns[0].setSortable(false);
		columns[0].setRenderer(iconProvider);
		columns[0].setTooltip(bundle.lookup("main.table.col.dl_status"));
		columns[1] = new GridColumn(ArticleStatus.defaultIconFor(0), 16);
		columns[1].setSortable(false);
		columns[1].setRenderer(iconProvider);
		columns[1].setTooltip(bundle.lookup("main.table.col.file_type"));
		columns[2] = new GridColumn(bundle.lookup("main.table.col.subject"), "subject",
				loadWidth(settingsStore, "subject", 380));
		columns[3] = new GridColumn(bundle.lookup("main.table.col.size"), "size",
				loadWidth(settingsStore, "size", 80));
		// The size column shows formatted text, so it sorts with its own comparator rather than by
		// that text.
		columns[3].setComparator(new ResultComparator());
		table.setColumns(columns);
		// The search filters the subject column unless other columns were saved.
		table.setFilterColumns(loadSearchColumns(settingsStore, new int[] { 2 }));
		scrollPane.getViewport().setView(table);
		scrollPane.setColumnHeaderView(table.getHeader());
	}

	/** Returns true if the item belongs in this list. */
	protected abstract boolean hasMatchingArticle(ArticleStatus item);

	/** Updates the status line of this list. */
	protected abstract void updateStatus();

	/**
	 * Value indices follow the column order set in the constructor.
	 */
	protected void fillRow(FlaggedValue row) {
		ArticleStatus item = (ArticleStatus) row.getExtra();
		Object[] values = row.getValues();
		values[0] = ArticleStatus.statusIconFor(item.getStage());
		values[1] = item.getIcon();
		values[2] = item.getName();
		values[3] = resources.formatSize(item.getProgress());
	}

	/** Returns the item of a row. */
	public ArticleStatus create(FlaggedValue row) {
		return (ArticleStatus) row.getExtra();
	}

	protected void notifyItemChanged(FlaggedValue row) {
		fillRow(row);
		table.repaintRow(row);
	}

	protected ArticleStatus getItemAt(int row, boolean searched) {
		return (ArticleStatus) table.getDisplayedRow(row, searched).getExtra();
	}

	/** The downloads of this list are in the download queue, not here. */
	protected Download getDownloadAt(int row, boolean searched) {
		return null;
	}

	protected void reloadData() {
		updateStatus();
	}

	/** Adds the filtered headers that belong in this list. */
	public void onItemsLoaded(ArrayList items) {
		addAll(items);
	}

	/** Adds the items that belong in this list and removes those that no longer do. */
	public void addAll(Collection items) {
		// Removal is decided before the discard check, so a listed item that no longer matches is
		// removed even when new items of its kind are discarded.
		ArrayList rows = new ArrayList(items.size());
		ArrayList gone = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext(); ) {
			ArticleStatus item = (ArticleStatus) i.next();
			FlaggedValue row = table.findRow(item);
			boolean matching = hasMatchingArticle(item);
			if (row != null && !matching) gone.add(row);
			// && binds before ||: mode 1 skips incomplete items, mode 2 complete ones. Listed rows
			// are never discarded here.
			if (discardMode == 1 && !item.isComplete() || discardMode == 2 && item.isComplete()) continue;
			// An item already listed is not added twice.
			if (matching && row == null) {
				rows.add(createRow(item));
			}
		}
		table.removeRows((FlaggedValue[]) gone.toArray(new FlaggedValue[gone.size()]));
		if (rows.size() > 0) {
			table.addRows((FlaggedValue[]) rows.toArray(new FlaggedValue[rows.size()]));
		}
		// With an empty collection or no change, the status stays as it was.
		if (rows.size() + gone.size() > 0) updateStatus();
	}

	/** Empties the list, as when its tab shows another newsgroup or its headers are cleared. */
	public void refresh() {
		table.clearRows();
		updateStatus();
	}

	/** Lists the items added from now on whether complete or not. */
	public void resetFilter() {
		discardMode = 0;
	}

	/** Discards the incomplete (true) or the complete (false) items added from now on. */
	public void setFilterEnabled(boolean incomplete) {
		discardMode = incomplete ? 1 : 2;
	}

	/** Updates the row of an item whose state changed. */
	public void applyEncoding(ArticleStatus item) {
		FlaggedValue row = table.findRow(item);
		if (row != null) {
			notifyItemChanged(row);
		}
	}

	/** Redraws the subjects of the items of a newsgroup shown in another encoding; those in its old one follow it. */
	public void notifyGroupView(Newsgroup group, Article oldView, Article newView) {
		for (int i = table.getRowCount() - 1; i >= 0; i--) {
			FlaggedValue row = table.getRow(i);
			ArticleStatus item = (ArticleStatus) row.getExtra();
			if (item.getFolder() == group) {
				// Only damaged items whose type equals the old view's id have their stored record
				// rewritten; every row of the group is refilled.
				if (item.isDamaged() && item.getType() == oldView.getId()) {
					application.getStorageManager().updateRecord(item, oldView, newView);
				}
				fillRow(row);
			}
		}
		table.repaint();
	}

	public String getTabTitle() {
		return getSearchKey();
	}

	/** The search bar searches the subjects. */
	public int[] getPixels() {
		return new int[] { 2 };
	}

	public void applyOption(ViewOption option) {
		table.repaint();
	}

	/**
	 * Counts the displayed rows, so a search narrows the total.
	 */
	public long getTotalBytes() {
		long total = 0;
		for (int i = table.getDisplayedRowCount() - 1; i >= 0; i--) {
			total += getItemAt(i, true).getProgress();
		}
		return total;
	}

	public long getSelectedBytes() {
		long total = 0;
		int[] rows = table.getSelectedIndices();
		for (int i = rows.length - 1; i >= 0; i--) {
			total += getItem(rows[i]).getProgress();
		}
		return total;
	}

	/** Queues the downloads of the given rows into a folder. */
	protected void downloadFiles(int[] rows, boolean first, File folder) {
		// Nothing is queued if the folder is not writable.
		if (!ensureWritable(folder)) return;
		ArrayList downloads = new ArrayList(rows.length);
		for (int i = 0; i < rows.length; i++) {
			Download download = new TrackLoader(application, getItem(rows[i]));
			download.setFile(folder);
			downloads.add(download);
		}
		DownloadQueue queue = application.getDownloadManager().getEventHandler();
		if (first) {
			queue.enqueue(downloads);
		} else {
			queue.enqueueAtEnd(downloads);
		}
		application.getTabbedPane().setDownloadsVisible(true);
	}

	protected void appendSeparator() {
		toolbar.add(Box.createHorizontalStrut(8));
	}

	private Action createAction(String key, javax.swing.Icon icon, String command) {
		Action action = new ActionWrapper(this, bundle.lookup(key + ".name"), icon);
		action.putValue(Action.ACTION_COMMAND_KEY, command);
		setMnemonic(action, key);
		return action;
	}

	/**
	 * Created once, so every menu and toolbar showing it shares one Action.
	 */
	protected Action getDownloadAllAction() {
		if (downloadAllAction == null) {
			downloadAllAction = createAction("main.action.download_all", downloadAllIcon, "da20");
		}
		return downloadAllAction;
	}

	protected Action getDiscardAction() {
		if (discardAction == null) {
			discardAction = createAction("main.action.discard", discardIcon, "di21");
		}
		return discardAction;
	}

	protected Action getDeleteAction() {
		if (deleteAction == null) {
			deleteAction = createAction("main.action.delete", deleteIcon, "de22");
			// The shortcut is read only when the action is first created.
			deleteAction.putValue(Action.ACCELERATOR_KEY, ComponentUtil.toKeyStroke(prefs.getDeleteShortcut()));
		}
		return deleteAction;
	}

	protected Action getMarkAction() {
		if (markAction == null) {
			markAction = createAction("main.action.mark_dl", null, "md23");
		}
		return markAction;
	}

	protected Action getUnmarkAction() {
		if (unmarkAction == null) {
			unmarkAction = createAction("main.action.mark_not_dl", null, "mn24");
		}
		return unmarkAction;
	}

	protected Action getCopyAction() {
		if (copyAction == null) {
			copyAction = new ActionWrapper(this, bundle.lookup("main.action.copy.name"), null);
			copyAction.putValue(Action.ACTION_COMMAND_KEY, "co25");
		}
		return copyAction;
	}

	/** Returns the encoding menu of the menu bar or, for a popup, its own copy. */
	protected JMenu getEncodingMenu(boolean popup) {
		// Menu bar and popup each get their own builder, since a Swing menu has one parent at a
		// time.
		EncodingMenuBuilder builder = popup ? encodingPopupMenu : encodingMenu;
		if (builder == null) {
			builder = application.getCharsetRegistry().newEncodingModel(true);
			builder.addListener(new EventRelayV(this));
			if (popup) encodingPopupMenu = builder; else encodingMenu = builder;
			builder.getMenu().setText(bundle.lookup("main.menu.encoding.name"));
		}
		// Each call marks the current group's encoding; with no group the last mark stays.
		Newsgroup group = application.getTabbedPane().getCurrentJob();
		if (group != null) builder.setSelected(group.getGroupView());
		return builder.getMenu();
	}

	/** Returns the "select all" item of the menu bar or, for a popup, its own copy. */
	protected JMenuItem getSelectAllItem(boolean popup) {
		JMenuItem item = popup ? selectAllPopupItem : selectAllItem;
		if (item == null) {
			item = new JMenuItem(bundle.lookup("dialog.shared.action.select_all"));
			item.setActionCommand("sa26");
			item.addActionListener(this);
			if (popup) selectAllPopupItem = item; else selectAllItem = item;
		}
		return item;
	}

	/** Keeps the encoding for the newsgroup of the tab; the open lists decode its subjects and posters with it. */
	public void applyEncoding(Article encoding) {
		NzbTabbedPane tabs = application.getTabbedPane();
		Newsgroup group = tabs.getCurrentJob();
		if (group == null) return;
		// The old encoding is passed on so the lists can tell which items were in it.
		Article old = group.getGroupView();
		group.setGroupView(encoding);
		group.refresh();
		tabs.onJobUpdated(group, old, group.getRangeSize(), group.getFontName());
	}

	/** Sets the download stage of the selected items. */
	protected void markSelected(int stage) {
		int[] rows = table.getSelectedIndices();
		for (int i = 0; i < rows.length; i++) {
			FlaggedValue row = table.getDisplayedRow(rows[i], false);
			ArticleStatus item = (ArticleStatus) row.getExtra();
			// Items being downloaded keep their stage.
			if (!item.isDownloading()) {
				item.setStage(stage);
				notifyItemChanged(row);
			}
		}
	}

	/** Removes the selected items from this list. */
	protected void discardSelected() {
		int[] rows = table.getSelectedIndices();
		// An empty selection returns before any confirmation is shown.
		if (rows.length == 0) return;
		if (!application.getTabbedPane().confirmWithOption(new FlagBindingO(this), "main.message.confirm_discard", rows.length)) return;
		table.removeRows(rows);
		updateStatus();
	}

	/** Deletes the selected items from the header store, the header caches of their newsgroups and this list. */
	protected void deleteSelected() {
		int[] rows = table.getSelectedIndices();
		if (rows.length == 0) return;
		if (!application.getTabbedPane().confirmWithOption(new FlagBindingP(this), "main.message.confirm_delete", rows.length)) return;
		// the store keeps the records of the items it is given: all cached items but the selected
		ArrayList items = new ArrayList(java.util.Arrays.asList(application.getEntryCache().snapshot()));
		for (int i = 0; i < rows.length; i++) {
			items.remove(getItem(rows[i]));
		}
		try {
			// the header caches of their newsgroups keep the articles of the selected items as known missing, so that no list shows them again
			CacheManager caches = application.getCacheManager();
			ArrayList used = new ArrayList();
			try {
				for (int i = 0; i < rows.length; i++) {
					RecordTable record = application.getStorageManager().loadRecord(getItem(rows[i]));
					// An item with no stored record marks nothing.
					for (int k = 0; record != null && k < record.getColumnCount(); k++) {
						LazyRecord[] pieces = record.rowsWithColumn(k);
						for (int j = 0; pieces != null && j < pieces.length; j++) {
							DiskCache cache = caches.createCache(pieces[j].getKind(application).getIndex(), pieces[j].getIndex(application).getName(), 0L);
							used.add(cache);
							cache.setStatus(pieces[j].getSize(), 2);
						}
					}
				}
			} finally {
				// handed back when all are marked, so that each cache is written once
				for (int i = used.size() - 1; i >= 0; i--) caches.put((DiskCache) used.get(i));
			}
			// Runs only after every cache has been handed back; if anything throws, the error
			// shows and the rows stay listed.
			application.getStorageManager().removeRecords((ArticleStatus[]) items.toArray(new ArticleStatus[items.size()]));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getRootPane(), resources.format(bundle.lookup("main.message.err"), new Object[] { e.getMessage() }),
					bundle.lookup("main.message.dl_err"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Rows leave the list only after the store and caches succeeded.
		table.removeRows(rows);
		updateStatus();
	}

	/** Cancels the downloads of the selected items. */
	protected void cancelSelected() {
		int[] rows = table.getSelectedIndices();
		if (rows.length == 0) return;
		if (!application.getTabbedPane().confirmWithOption(new FlagBindingQ(this), "main.message.confirm_cancel", rows.length)) return;
		ArrayList items = new ArrayList(rows.length);
		for (int i = 0; i < rows.length; i++) {
			items.add(getItem(rows[i]));
		}
		application.getDownloadManager().getEventHandler().cancel(items);
	}

	/** Downloads all listed items. */
	protected void downloadAll() {
		int count = table.getDisplayedRowCount();
		if (count == 0) return;
		if (!application.getTabbedPane().confirmWithOption(new FlagBindingN(this), "main.message.confirm_download_all", count)) return;
		// Replaces the user's selection with every displayed row.
		table.selectAll();
		download(false, null);
	}

	/**
	 * Each command is ignored while this panel is not showing; unknown commands go to the
	 * superclass.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd == "da20") {
			if (isShowing()) downloadAll();
		} else if (cmd == "di21") {
			if (isShowing()) discardSelected();
		} else if (cmd == "de22") {
			if (isShowing()) deleteSelected();
		} else if (cmd == "md23") {
			if (isShowing()) markSelected(5);
		} else if (cmd == "mn24") {
			if (isShowing()) markSelected(0);
		} else if (cmd == "co25") {
			if (isShowing()) table.copySelectionToClipboard();
		} else if (cmd == "sa26") {
			if (isShowing()) table.selectAll();
		} else if (cmd == "ca04") {
			if (isShowing()) cancelSelected();
		} else if (cmd == "of02") {
			if (isShowing()) onDoubleClick();
		} else {
			super.actionPerformed(ev);
		}
	}
}
