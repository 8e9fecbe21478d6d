package app.core;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Displays unpacking tasks and provides controls for managing them.
 */
public class UnpackPanel extends UnpackedFilesPanel implements PdEventHandler {
	/** File loader that creates unpack tasks for loaded files. */
	private final FileImporter fileLoader;

	/** Queue in which the output of waiting tasks is prioritized. */
	private final DownloadQueue waitQueue;

	/** Status change listener registered on each task. */
	private final TaskChangeListener statusListener = new TaskChangeListener(this);

	/** Maps unpack tasks to table rows. */
	final HashMap taskRows = new HashMap(2048);

	/**
	 * Creates a new panel.
	 * 
	 * @param context the application context
	 * @param dialogSource the view context
	 * @param statusBar the status bar settings
	 */
	public UnpackPanel(AppContext context, MnemonicAssigner dialogSource, TooltipMouseListener statusBar) {
		super(context, dialogSource, statusBar);
		fileLoader = new FileImporter(context);
		waitQueue = context.getDownloadManager().getEventHandler();
		// Runs after fileLoader and waitQueue are assigned; reloadData comes last.
		updateIcon();
		updateActions();
		reloadData();
	}

	/**
	 * Returns <code>true</code> if any of the listed unpack tasks is in the unpacking
	 * state.
	 */
	public boolean hasUnpacking() {
		GridTable table = this.table;
		// Scans the displayed rows only and stops at the first unpacking task.
		for (int i = table.getDisplayedRowCount() - 1; i >= 0; i--) {
			if (((FileTask) table.getDisplayedRow(i, true).getExtra()).getState()
					== UnpackState.UNPACKING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Initiates the unpacking of the specified files, or the files in the specified
	 * directories.
	 * 
	 * @param files the files or directories to unpack
	 * @param recurse passed on to the file importer
	 */
	public void addFiles(File[] files, boolean recurse) {
		// Create unpack handlers for each file.
		FileTask[] tasks = fileLoader.importFiles(files, recurse);
		if (tasks.length > 0) {
			FlaggedValue[] rows = new FlaggedValue[tasks.length];
			int i = 0;
			for (FileTask task : tasks) {
				FlaggedValue row = createRow(task);
				// The row is mapped and the listener attached before start2, so no state change
				// made by starting is missed.
				taskRows.put(task, row);
				rows[i++] = row;
				task.addPropertyChangeListener(statusListener);
				task.start2(application);
				// Checked after start2, because the task's state is only meaningful once it has
				// started.
				scheduleIfWaiting(task);
			}
			assert (i == tasks.length) : (i + " " + tasks.length);
			// All rows are added to the table in a single call after every task has started.
			table.addRows(rows);
		}
	}

	/** Prioritizes the task's output in the wait queue if the task is waiting. */
	private void scheduleIfWaiting(FileTask task) {
		if (task.getState() == UnpackState.WAITING) {
			waitQueue.prioritizeByName(task.getOutputName());
		}
	}

	@Override
	protected void fillRow(FlaggedValue row) {
		FileTask task = (FileTask) row.getExtra();
		Object[] values = row.getValues();

		// Column 0: Task name.
		values[0] = task.getName();

		// Column 1: Summary of file names to be unpacked.
		fillFileSummary(task, values);

		// Column 2: Status text.
		fillStatusLabel(task, values);

		// Column 3: Progress indicator.
		fillProgress(task, values);
	}

	private void fillFileSummary(FileTask task, Object[] values) {
		String summary = null;
		int n = task.getFileCount();
		// A task with no files leaves column 1 null.
		if (n > 0) {
			File[] files = task.getFiles();
			int i = 0;
			StringBuilder s = new StringBuilder();
			for (File file : files) {
				if (i > 0) s.append(", ");
				s.append(file.getName());
				// At most three names are listed. Example: five files give "a, b, c, ... (" plus
				// the formatted count 5 and ")".
				if (++i >= 3) break;
			}
			if (i < files.length) {
				s.append(", ... (");
				s.append(resources.format(bundle, "main.label.unpacked_files.files", new Object[] { files.length }));
				s.append(")");
			}
			summary = s.toString();
		}
		values[1] = summary;
	}

	/** Fills the status text column. */
	final void fillStatusLabel(FileTask task, Object[] values) {
		String label = null;
		UnpackState state = task.getState();
		// 1 waiting, 2 ready, 3 unpacking, 4 done, 5 error, 6 canceling, 7 canceled
		switch (UnpackStateMap.stateMap[state.ordinal()]) {
		case 7:
			label = bundle.lookup("main.unpack.label.status_canceled");
			break;

		case 6:
			label = bundle.lookup("main.unpack.label.status_canceling");
			break;

		case 5:
			String statusText = task.getStatusText();
			// An empty status text falls back to the label without detail.
			if (!TextUtils.isEmpty(statusText)) {
				label = resources.format(bundle, "main.unpack.label.status_err", new Object[] { statusText });
			} else {
				label = bundle.lookup("main.unpack.label.status_err_none");
			}
			break;

		case 4:
			label = bundle.lookup("main.unpack.label.status_done");
			break;

		case 3:
			label = resources.format(bundle, "main.unpack.label.status_unp", new Object[] { task.getPercentComplete() });
			break;

		case 2:
			label = resources.format(bundle, "main.unpack.label.status_ready", new Object[] { task.getOutputName() });
			break;

		case 1:
			label = resources.format(bundle, "main.unpack.label.status_wait", new Object[] { task.getOutputName() });
			break;

		default:
			assert false : state;
		}
		values[2] = label;
	}

	final void fillProgress(FileTask task, Object[] values) {
		UnpackState state = task.getState();
		switch (UnpackStateMap.stateMap[state.ordinal()]) {
		case 3:
			Object obj = values[3];
			if ((obj == null) || !(obj instanceof Number)) {
				ProgressCell progress = new ProgressCell();
				progress.setIndeterminate(false);
				values[3] = progress;
			}
			((ProgressCell) values[3]).setValue(task.getProgress());
			break;

		default:
			// Any state other than unpacking clears the progress cell.
			values[3] = null;
		}
	}

	protected void cancelSelected() {
		int n = table.getSelectedCount();
		if (n == 0) return;
		// Cancelled tasks stay in the table; only removeRows drops rows.
		if (getTabbedPane().confirmWithOption(new AutoSaveBinding(this), "main.unpack.message.confirm_cancel", n)) {
			int[] rows = table.getSelectedIndices();
			for (int i : rows) {
				FileTask task = (FileTask) table.getRow(i).getExtra();
				task.cancel();
			}
		}
	}

	protected void unpackSelected() {
		if (table.getSelectedCount() > 0) {
			int[] rows = table.getSelectedIndices();
			removeRows(rows);
		}
	}

	protected void removeSelected() {
		// Collects every row index, not only the selected ones.
		int n = table.getRowCount();
		if (n > 0) {
			int[] rows = new int[n];
			for (int i = 0; i < n; i++) {
				rows[i] = i;
			}
			removeRows(rows);
		}
	}

	private void removeRows(int[] rows) {
		if (rows.length == 0) return;
		if (getTabbedPane().confirmWithOption(new AutoLoadBinding(this), "main.unpack.message.confirm_remove", rows.length)) {
			IntList removedRows = new IntList(rows.length);
			GridTable table = this.table;
			// Indices are collected first and removed in one batch, so they stay valid during the
			// loop.
			for (int i : rows) {
				FileTask task = (FileTask) table.getRow(i).getExtra();
				// A row is dropped only if the loader releases its handler; otherwise the row and
				// its listener stay.
				if (fileLoader.removeHandler(task)) {
					task.removePropertyChangeListener(statusListener);
					removedRows.add(i);
				}
			}
			if (removedRows.getSize() > 0) {
				table.removeRows(removedRows.toArray());
			}
		}
	}

	protected void showSelectedFiles() {
		int[] rows = table.getSelectedIndices();
		if (rows.length == 0) return;

		ArrayList list = new ArrayList(rows.length);
		for (int i : rows) {
			FileTask task = (FileTask) table.getRow(i).getExtra();
			list.addAll(Arrays.asList(task.getFiles()));
		}
		if (list.size() > 0) {
			openFiles(list);
		}
	}

	protected void showParentDirs() {
		int[] rows = table.getSelectedIndices();
		if (rows.length == 0) return;

		ArrayList list = new ArrayList(rows.length);
		for (int i : rows) {
			FileTask task = (FileTask) table.getRow(i).getExtra();
			File[] files = task.getFiles();
			File lastParent = null;
			for (File f : files) {
				File parent = f.getParentFile();
				// Only consecutive equal parents are merged. Example: files in A, A, B, A yield A,
				// B, A.
				if (!parent.equals(lastParent)) {
					list.add(parent);
					lastParent = parent;
				}
			}
		}
		if (list.size() > 0) {
			openFolders(list);
		}
	}

	/**
	 * Sets the panel icon to the loading animation if a task is unpacking, otherwise to
	 * the file icon.
	 */
	protected void updateIcon() {
		setIcon(hasUnpacking() ? loadingAnimation : fileIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// Commands are compared by reference, so they match only when the event carries the same
		// interned constant.
		if (action == "ca04") {
			// The isShowing guard means hidden panels ignore these shared commands.
			if (isShowing()) cancelSelected();

		} else if (action == "rc41") {
			if (isShowing()) unpackSelected();

		} else if (action == "ra42") {
			if (isShowing()) removeSelected();

		} else if (action == "of02") {
			if (isShowing()) showSelectedFiles();

		} else if (action == "of03") {
			if (isShowing()) showParentDirs();

		} else {
			super.actionPerformed(e);
		}
	}

	public void handle(MenuBuilder menu) {
		menu.add(createMenuItem(createRemoveAction()));
		// The open-folder item is added only on Windows and macOS.
		if (!SystemUtils.isWindows() && !SystemUtils.isMacOs()) {
			menu.addSeparator();
			menu.add(createMenuItem(getOpenFileAction()));
		} else {
			menu.addSeparator();
			menu.add(createMenuItem(getOpenFileAction()));
			menu.add(createMenuItem(getOpenFolderAction()));
		}
	}

	public PdEventHandler getActiveList() {
		return this;
	}
}
