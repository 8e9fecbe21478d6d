package app.core;

/**
 * Services of the application for a ConnectionWorker.
 */
class ConnectionHelper {

	final AppContext app;

	ConnectionHelper(AppContext app) {
		this.app = app;
	}
}
