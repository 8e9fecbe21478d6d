package app.core;

/**
 * Schedules the saving of a config file on the event dispatch thread.
 */
class ScheduleRunnable implements Runnable {
	final ConfigStore store;
	final int whichFile;

	ScheduleRunnable(ConfigStore store, int whichFile) {
		this.store = store;
		this.whichFile = whichFile;
	}

	public void run() {
		store.scheduleSave(whichFile);
	}
}
