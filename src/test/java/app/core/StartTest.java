package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.swing.tabcontrol.TabDataModel;

/** Zenrero starts to its main window on a fresh data directory, once per data directory. */
public class StartTest {

	private static ZenreroFixture z;

	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
	}

	@Test
	public void startsToTheMainWindowWithItsTabs() throws Exception {
		assertTrue(z.frame.isShowing());
		// A running instance holds a .lock file in its data directory.
		assertTrue(new File(z.dataDir(), ".lock").exists());
		assertTrue(z.frame.getTitle().endsWith("Zenrero"));
		TabDataModel tabs = z.app.getTabbedPane().tabs.getModel();
		// Exactly two tabs at start.
		assertEquals(2, tabs.size());
		assertEquals("Articles", tabs.getTab(0).getText());
		assertEquals("Downloads", tabs.getTab(1).getText());
	}

	@Test
	public void withNoServerTheFirstRunPromptOffersTheServerDialog() throws Exception {
		// With no server set up, the first start asks whether to add one.
		JDialog prompt = z.waitForDialog("No Server");
		assertTrue(z.texts(prompt).contains("No news server is set up yet."));
		z.click(prompt, "Yes");
		z.click(z.waitForDialog("Servers"), "Close");
	}

	@Test
	public void aSecondStartOnTheSameDataDirectoryIsRefused() throws Exception {
		// The child runs on the same home, so it meets the first instance's lock.
		String printed = ZenreroFixture.runChild(1, z.home, null, StartTest.class);
		assertTrue(printed, printed.contains("Zenrero is already running."));
		assertTrue(z.frame.isShowing());
		// The refused start leaves the running instance and its lock in place.
		assertTrue(new File(z.dataDir(), ".lock").exists());
	}

	/** The second start: prints the message it shows, then answers it. */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		zenrero.Zenrero.main(args);
		JDialog message = ZenreroFixture.waitForDialog("Zenrero");
		out.println(ZenreroFixture.texts(message));
		// Answering the message lets the second start end.
		ZenreroFixture.click(message, "OK");
	}
}
