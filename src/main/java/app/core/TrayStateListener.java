/*
 * Sends the frame to the system tray when it is minimized, but only if the settings ask for
 * minimizing to the tray and the platform supports a tray. The tray icon gets the application icon
 * and a localized tooltip.
 */
package app.core;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

class TrayStateListener implements WindowStateListener {

	final Frame frame;

	final NzbTabbedPane trayOwner;

	TrayStateListener(final NzbTabbedPane trayOwner, final Frame frame) {
		this.trayOwner = trayOwner;
		this.frame = frame;
	}

	public void windowStateChanged(final WindowEvent e) {
		if (e.getNewState() == Frame.ICONIFIED && trayOwner.settings.isMinimizeToSystemTray()
				&& UiUtil.isTraySupported()) {
			UiUtil.addTrayIcon(frame, e.getOldState(), Icons.appIcon, trayOwner.bundle
					.lookup("main.label.tray_tool_tip"));
		}
	}
}
