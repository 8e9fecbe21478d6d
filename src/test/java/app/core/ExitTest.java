package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** File › Exit and closing the main window save the settings and state and release the lock. */
public class ExitTest {

	@Test
	public void exitAndClosingTheWindowSaveTheStateForTheNextStartAndReleaseTheLock() throws Exception {
		File home = ZenreroFixture.tempDir();
		File lock = new File(home, ".zenrero/.lock");
		// The "exit" run leaves the window at 10,20 500x400, and the "close" run must start there,
		// so the state saved by Exit is the one read back.
		ZenreroFixture.runChild(0, home, null, ExitTest.class, "exit", "10", "20", "500", "400");
		assertFalse(lock.exists());
		String printed = ZenreroFixture.runChild(0, home, null, ExitTest.class, "close", "30", "40", "520", "420");
		assertTrue(printed, printed.contains("started at " + new Rectangle(10, 20, 500, 400)));
		assertFalse(lock.exists());
		// A third start, in this process, must take the bounds saved by closing the window and
		// hold the lock while it runs.
		ZenreroFixture z = ZenreroFixture.start(home);
		assertEquals(new Rectangle(30, 40, 520, 420), z.frame.getBounds());
		assertTrue(lock.exists());
	}

	/** Starts, prints the window's bounds, moves the window to args 1-4, then leaves by args[0]: exit or close. */
	public static void main(final String[] args) throws Exception {
		PrintStream out = System.out;
		final ZenreroFixture z = ZenreroFixture.start(new File(System.getProperty("user.home")));
		out.println("started at " + z.frame.getBounds());
		// A start on a fresh data directory asks these two questions before the window can be
		// used.
		z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
		z.click(z.waitForDialog("No Server"), "No");
		ZenreroFixture.onEdt(new Callable<Object>() {
			public Object call() {
				z.frame.setBounds(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
						Integer.parseInt(args[4]));
				return null;
			}
		});
		if (args[0].equals("exit"))
			z.clickMenu("File", "Exit");
		else
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// Goes through the same window-closing path as a user closing the window.
					z.frame.dispatchEvent(new WindowEvent(z.frame, WindowEvent.WINDOW_CLOSING));
				}
			});
	}
}
