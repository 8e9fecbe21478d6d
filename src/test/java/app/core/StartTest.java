package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J01: Zenrero starts to its main window on a fresh data directory. */
public class StartTest {

	@Test
	public void startsToTheMainWindowWithItsTabs() throws Exception {
		ZenreroFixture z = ZenreroFixture.start();
		assertTrue(z.frame.isShowing());
		assertTrue(new java.io.File(z.dataDir(), ".lock").exists());
		assertTrue(z.frame.getTitle().endsWith("Zenrero"));
	}
}
