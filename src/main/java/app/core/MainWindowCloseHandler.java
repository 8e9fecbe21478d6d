package app.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exits the program when the main window is closed.
 */
class MainWindowCloseHandler extends WindowAdapter {
	final AppLauncher launcher;
	final AppContext context;

	MainWindowCloseHandler(AppLauncher launcher, AppContext context) {
		this.launcher = launcher;
		this.context = context;
	}

	public void windowClosing(WindowEvent e) {
		// Exits only once the context is shutting down; otherwise this handler does nothing.
		if (context.isShuttingDown()) {
			System.exit(0);
		}
	}
}
