/*
 * Starts the desktop application. It makes sure the data directory exists and attaches a file log
 * handler in it. It logs the start time, JRE and application version, then loads the runtime
 * configuration and a locale bundle from it. It shows a centered splash window and queues
 * AppLauncher on the event thread to carry startup on.
 */
package zenrero;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import app.core.AppLauncher;
import app.core.BundleLoader;
import app.core.Displayable;
import app.core.LogConfig;
import app.core.RuntimeConfig;
import app.core.Settings;
import app.core.SplashWindow;

public class Zenrero implements WindowConstants, Displayable {

	/** The Class Logger. */
	public static final Logger log = Logger.getLogger("zenrero");

	/**
	 * Application entry.
	 *
	 * @param args the args
	 */
	public static void main(final String[] args) {
		final Settings settings = new Settings();
		File appDir = settings.getDataDir();
		if (!appDir.exists()) {
			appDir.mkdirs();
			// mkdirs may fail without an exception, so existence is checked again. Without the
			// directory, startup shows an error dialog and exits with status 1.
			if (!appDir.exists()) {
				// there's no logger yet to log to, so use the last resort
				JOptionPane.showMessageDialog(null, "Unable to open: " + appDir.getAbsolutePath(), "Zenrero Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}

		try {
			// If the file handler cannot be created, the error is ignored and the logger runs
			// without that file output.
			LogConfig.attachFileHandler(log, settings.getDataDir(), "zenrero", 512 * 1024, 2, true, Level.INFO);
		}
		catch (final IOException e) {
			// ignore
		}
		LogConfig.redirectStdStreams(log);

		final Date now = new Date();
		log.info(now.toString());
		final String vendor = System.getProperty("java.vendor");
		final String jreVersion = System.getProperty("java.version");
		final String jreInfo = "JRE version " + jreVersion + " (" + vendor + ")";
		log.info(jreInfo);
		final String zenreroVersion = "Zenrero version 2.0" + "." + 0;
		log.info(zenreroVersion);

		RuntimeConfig runtimeConfig = new RuntimeConfig(settings.getDataDir());
		runtimeConfig.load();
		BundleLoader bundleLoader = new BundleLoader(runtimeConfig.getTempFile().getLocale());

		SplashWindow splashWindow = new SplashWindow(bundleLoader);
		splashWindow.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the splash: a 400x300 window on a 1920x1080 screen lands at (760, 390).
		splashWindow.setLocation((screenSize.width - splashWindow.getWidth()) / 2,
				(screenSize.height - splashWindow.getHeight()) / 2);
		splashWindow.setVisible(true);

		// AppLauncher receives the splash window, configuration, bundle and settings and runs
		// later on the event thread; main returns without waiting.
		EventQueue.invokeLater(new AppLauncher(splashWindow, runtimeConfig, bundleLoader, settings));
	}

	private Zenrero() {
	}
}
