package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Starts Zenrero as its main() does, on a data directory of its own under a temporary user.home, and
 * finds windows and buttons in it. Each test class runs in a JVM of its own (see pom.xml).
 */
final class ZenreroFixture {

	final File home;
	final JFrame frame;
	final AppContext app;

	private ZenreroFixture(File home, JFrame frame) {
		this.home = home;
		this.frame = frame;
		this.app = ((MainMenuBar) frame.getJMenuBar()).app;
	}

	/** The data directory. */
	File dataDir() {
		return new File(home, ".zenrero");
	}

	/** Starts Zenrero on a new, empty user.home, then leaves the evaluation dialog. */
	static ZenreroFixture start() throws Exception {
		ZenreroFixture z = start(Files.createTempDirectory("zenrero").toFile());
		z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
		return z;
	}

	/** Starts Zenrero on the given user.home and waits for its main window. */
	static ZenreroFixture start(File home) throws Exception {
		System.setProperty("user.home", home.getPath());
		zenrero.Zenrero.main(new String[0]);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getJMenuBar() instanceof MainMenuBar)
					return new ZenreroFixture(home, (JFrame) w);
			Thread.sleep(100);
		}
		throw new AssertionError("no main window");
	}

	/** Runs the call on the event thread and returns its result. */
	static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				}
				catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits until every event queued so far has been handled. */
	static void flushEdt() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits for a showing window whose title contains the text (the whole title if exact). */
	static Window waitForWindow(String title, boolean exact) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : null;
				if (w.isShowing() && t != null && (exact ? t.equals(title) : t.contains(title)))
					return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** Waits for a showing dialog whose title contains the text. */
	JDialog waitForDialog(String title) throws Exception {
		return (JDialog) waitForWindow(title, false);
	}

	/** Clicks the button with the given text (mnemonic marks aside) in the container, on the event thread. */
	void click(final Container in, final String text) throws Exception {
		final AbstractButton button = onEdt(new Callable<AbstractButton>() {
			public AbstractButton call() {
				return findButton(in, text);
			}
		});
		if (button == null)
			throw new AssertionError("no button " + text);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		flushEdt();
	}

	static AbstractButton findButton(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing())
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = findButton((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Adds a news server at 127.0.0.1:119 through the server list, as ServerEditDialog does. */
	NewsServer addLocalServer() throws Exception {
		return onEdt(new Callable<NewsServer>() {
			public NewsServer call() {
				ServerList servers = app.getConfigStore();
				NewsServer server = NewsServer.fromConfig(app, servers.allocateServerId());
				server.setName("127.0.0.1");
				server.setNickname("local");
				server.setPort(119);
				server.notifyServerChanged();
				servers.addServer(server);
				servers.saveConfig();
				app.getCacheManager().refreshTabs();
				return server;
			}
		});
	}

	static File tempDir() throws IOException {
		return Files.createTempDirectory("zenrero").toFile();
	}
}
