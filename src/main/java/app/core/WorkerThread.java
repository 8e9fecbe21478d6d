package app.core;

/**
 * <p>
 * Calls <code>{@link MainApplication#shutdown2()}</code> in a new thread.
 * </p>
 */
class WorkerThread extends Thread {
	// --- Constants ---
	/**
	 * <p>
	 * The application whose shutdown this thread runs.
	 * </p>
	 */
	final MainApplication worker;

	// --- Constructor ---
	WorkerThread(MainApplication newWorker) {
		super();
		this.worker = newWorker;
	}

	@Override
	public void run() {
		worker.shutdown2();
	}
}
