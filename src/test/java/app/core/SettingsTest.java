package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data directory lies under user.home and holds the log. */
public class SettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String userHome;

	@Before
	public void setUserHome() {
		userHome = System.getProperty("user.home");
		// Settings resolves its directory from user.home, so this must be set before any Settings
		// is made; it is restored after each test.
		System.setProperty("user.home", folder.getRoot().getPath());
	}

	@After
	public void restoreUserHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	public void logGoesToTheDataDirectory() throws Exception {
		Settings settings = new Settings();
		assertEquals(new File(folder.getRoot(), ".zenrero"), settings.getDataDir());

		Logger log = Logger.getLogger("zenrero.test");
		// The test expects the first log file to be named zenrero0.log.
		LogConfig.attachFileHandler(log, settings.getDataDir(), "zenrero", 512 * 1024, 2, true, Level.INFO);
		log.info("started");
		// Closing flushes and releases the file before it is read; removal keeps the shared logger
		// from holding closed handlers.
		for (Handler handler : log.getHandlers()) {
			handler.close();
			log.removeHandler(handler);
		}

		File logFile = new File(settings.getLogDir(), "zenrero0.log");
		String text = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
		assertTrue(text, text.contains("INFO: ") && text.contains("started"));
	}

	@Test
	public void dataDirectoryChosenForTheNextStartIsTaken() {
		File newDir = new File(folder.getRoot(), "elsewhere");
		Settings settings = new Settings();
		settings.setSetting("config.dir.new", newDir.getPath());
		// Saved to disk, so the Settings made next read it.
		settings.save();

		// The order matters: Settings(false) does not take the pending choice, Settings() does,
		// and afterwards Settings(false) sees it too.
		assertEquals(new File(folder.getRoot(), ".zenrero"), new Settings(false).getDataDir());
		assertEquals(newDir, new Settings().getDataDir());
		assertEquals(newDir, new Settings(false).getDataDir());
	}
}
