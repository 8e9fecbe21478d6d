package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.Test;

/**
 * Help › Tutorials and the About link open their page in the browser (a copy of stubs/browser/firefox,
 * first on the PATH, records them); About and Runtime Information show version, Java, data directory and log.
 */
public class HelpTest {

	@Test
	public void tutorialsAndTheAboutLinkOpenTheirPagesAndRuntimeInformationShowsTheRuntime() throws Exception {
		File home = ZenreroFixture.tempDir();
		File bin = new File(home, "bin");
		bin.mkdir();
		File browser = new File(bin, "firefox");
		Files.copy(new File("stubs/browser/firefox").toPath(), browser.toPath());
		browser.setExecutable(true);
		// bin comes first on the PATH, so the stub is the browser found, and main finds urls.txt
		// there.
		String printed = ZenreroFixture.runChild(0, home, Collections.singletonMap("PATH", bin.getAbsolutePath() + File.pathSeparator
				+ System.getenv("PATH")), HelpTest.class);
		// This order holds because main waits for each URL before the next click.
		assertEquals(Arrays.asList("http://app-vendor.example/tutorials.html", "http://forum.example/smf/index.php"),
				Files.readAllLines(new File(bin, "urls.txt").toPath()));
		// Each value is matched with its line end, so a longer value on the same line does not
		// pass.
		assertTrue(printed, printed.contains("Version 2.0\n"));
		assertTrue(printed, printed.contains(System.getProperty("java.version") + "\n"));
		assertTrue(printed, printed.contains(new File(home, ".zenrero").getPath() + "\n"));
		assertTrue(printed, printed.contains(new File(home, ".zenrero/zenrero0.log").getPath() + "\n"));
	}

	/** Opens the tutorials, then the About dialog, its link and its Runtime Information; prints what they show. */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		// The first PATH entry is the stub's folder that the test put there.
		File urls = new File(System.getenv("PATH").split(File.pathSeparator)[0], "urls.txt");
		ZenreroFixture z = ZenreroFixture.start(new File(System.getProperty("user.home")));
		z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
		z.click(z.waitForDialog("No Server"), "No");
		z.clickMenu("Help", "Tutorials");
		waitForLines(urls, 1);
		z.clickMenu("Help", "About Zenrero");
		JDialog about = z.waitForDialog("About Zenrero");
		out.println(z.texts(about));
		clickLink(about, "forum.example");
		waitForLines(urls, 2);
		z.click(about, "Runtime Information");
		out.println(z.texts(z.waitForDialog("Runtime Information")));
		// Exits explicitly, since the open windows would keep the JVM running.
		System.exit(0);
	}

	// Clicks the link text in the dialog's HTML pane with the mouse.
	private static void clickLink(final JDialog dialog, final String text) throws Exception {
		final JEditorPane pane = ZenreroFixture.onEdt(new Callable<JEditorPane>() {
			public JEditorPane call() {
				return ZenreroFixture.find(dialog, JEditorPane.class);
			}
		});
		// The click is not awaited; waitForLines waits for its effect. Runnable cannot throw, so
		// failures are rethrown unchecked.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					String content = pane.getDocument().getText(0, pane.getDocument().getLength());
					// Two characters into the link text and one pixel right of that character's
					// edge, so the point falls inside the link, halfway down its line.
					Rectangle r = pane.modelToView(content.indexOf(text) + 2);
					pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				}
				catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	private static void waitForLines(final File file, final int count) throws Exception {
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return file.exists() && Files.readAllLines(file.toPath()).size() >= count;
			}
		});
	}
}
