package app.core;

/**
 * Relays an error to the cache manager component of the GUI.
 */
class GroupErrorNotifyTask implements Runnable {

	final CacheSource request;
	final Throwable error;
	final GroupScanner owner;

	/**
	 * Constructor.
	 * @param request the request that failed.
	 * @param error the error that occurred.
	 */
	GroupErrorNotifyTask(GroupScanner owner, CacheSource request, Throwable error) {
		super();
		this.owner = owner;
		this.request = request;
		this.error = error;
	}

	/**
	 * Meant to run as a queued task. The error is dropped when the application has no tabbed pane.
	 */
	public void run() {
		NzbTabbedPane cacheManager = owner.app.getTabbedPane();
		if (cacheManager != null)
			cacheManager.notifyError(request, error);
	}

}
