package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.UIManager;

import org.junit.Test;

/**
 * Nimbus, like GTK (the system look and feel under GNOME), is a Synth look and feel: its panels add a property
 * change listener while the JPanel constructor runs, before the tab panels have their own listener list.
 */
public class SynthLookAndFeelTest {

	@Test
	public void startsToTheMainWindowWithNimbusSavedInRuntimeIni() throws Exception {
		// A fresh user.home per run, so the runtime.ini written here is the only settings file the
		// program finds.
		File home = ZenreroFixture.tempDir();
		new File(home, ".zenrero").mkdir();
		// useSystem=false makes the program take className instead of the system look and feel, so
		// Nimbus is used even on a GNOME desktop.
		Files.write(new File(home, ".zenrero/runtime.ini").toPath(),
				"[LookAndFeel]\nuseSystem=false\nclassName=javax.swing.plaf.nimbus.NimbusLookAndFeel\n".getBytes("UTF-8"));

		ZenreroFixture z = ZenreroFixture.start(home);
		// start(home) does not pass the evaluation dialog the way start() does.
		z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
		assertEquals("Nimbus", ZenreroFixture.onEdt(() -> UIManager.getLookAndFeel().getName()));
		assertTrue(z.frame.isShowing());
		// A first tab titled Articles shows the tab panels were built under Nimbus without
		// failing.
		assertEquals("Articles", z.app.getTabbedPane().tabs.getModel().getTab(0).getText());
	}
}
