/*
 * Keeps one download worker per allowed connection for each news server used for articles, and
 * follows changes to the server list. The constructor starts the manager thread one priority level
 * above its default, capped at 10. refreshAll, called on the event dispatch thread, then starts
 * workers for the existing servers and registers for list and server change events. An added
 * server gets its workers started, a removed server has all its workers cancelled and dropped, and
 * updates are ignored here.
 */
package app.core;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Iterator;

public class NzbDownloadManager implements NzbListener {

	private final AppContext context;

	private final HandlePool tasks;

	private final DownloadQueue eventHandler;

	private final DownloadManager worker;

	/**
	 * All live workers across every server. Workers are matched to servers by identity, not by
	 * equals.
	 */
	private final ArrayList downloaders = new ArrayList(64);

	private final ServerChangeHandler changeListener = new ServerChangeHandler(this);

	public NzbDownloadManager(final AppContext context) {
		this.context = context;
		tasks = new HandlePool(context.getCacheDir());
		eventHandler = new DownloadQueue(this);
		worker = new DownloadManager(context, this);
		Thread thread = context.startThread(worker, worker.getPrefix());
		thread.setPriority(Math.min(thread.getPriority() + 1, 10));
		thread.start();
	}

	public HandlePool getTasks() {
		return tasks;
	}

	public DownloadQueue getEventHandler() {
		return eventHandler;
	}

	public DownloadManager getWorker() {
		return worker;
	}

	final int countDownloaders(final NewsServer server) {
		int result = 0;
		Iterator i = downloaders.iterator();
		while (i.hasNext()) {
			DownloadWorker dl = (DownloadWorker)i.next();
			if (dl.getServer() == server) {
				result++;
			}
		}
		return result;
	}

	public void refreshAll() {
		assert EventQueue.isDispatchThread() : Thread.currentThread();
		final ServerList store = context.getConfigStore();
		final Iterator i = store.getServers().iterator();
		while (i.hasNext()) {
			final NewsServer item = (NewsServer)i.next();
			if (item.isUseForArticles()) {
				startDownloaders(item);
			}
			item.addChangeListener(changeListener);
		}
		store.addListener(this);
	}

	final void startDownloaders(final NewsServer nzb) {
		assert nzb.isUseForArticles();
		final int max = nzb.getConnectionLimit();
		// Starts one worker per allowed connection. A limit of 0 or less starts none.
		for (int i = 0; i < max; i++) {
			addDownloader(nzb);
		}
	}

	final void addDownloader(NewsServer nzb) {
		final DownloadWorker worker = new DownloadWorker(context, nzb, this);
		worker.start3();
		downloaders.add(worker);
	}

	final void stopOne(final NewsServer nzb) {
		stopDownloaders(nzb, false);
	}

	final void stopAllFor(final NewsServer nzb) {
		stopDownloaders(nzb, true);
	}

	/**
	 * Cancels the first matching worker, or every matching worker when all is true. Removing
	 * through the iterator keeps the list valid during the loop.
	 */
	private void stopDownloaders(final NewsServer nzb, final boolean all) {
		for (Iterator i = downloaders.iterator(); i.hasNext();) {
			final DownloadWorker dl = (DownloadWorker)i.next();
			if (dl.getServer() != nzb) continue;
			i.remove();
			dl.cancel();
			if (!all) break;
		}
	}

	public void onAdded(final NewsServer nzb) {
		if (nzb.isUseForArticles()) {
			startDownloaders(nzb);
		}
		nzb.addChangeListener(changeListener);
	}

	public void onRemoved(final NewsServer nzb) {
		if (nzb.isUseForArticles()) {
			stopAllFor(nzb);
		}
		nzb.removeChangeListener(changeListener);
	}

	public void onUpdated(final NewsServer nzb) {
		// ignore
	}
}
