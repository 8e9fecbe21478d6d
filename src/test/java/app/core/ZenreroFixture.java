package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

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
		// The application is reached through the main menu bar, which the window search requires.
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
		// Set before main runs, since the data directory is taken from user.home.
		System.setProperty("user.home", home.getPath());
		// main returns before the window shows, so the window is polled for up to 30 s.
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
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// Any throwable is caught so it is rethrown in the calling thread instead of
					// reaching the event thread.
					result.set(call.call());
				}
				catch (Throwable e) {
					error.set(e);
				}
			}
		});
		// a failed assertion is reported as itself
		if (error.get() instanceof Error)
			throw (Error) error.get();
		if (error.get() != null)
			throw (Exception) error.get();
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
				// Only frames and dialogs have a title; other windows are never matched.
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : null;
				if (w.isShowing() && t != null && (exact ? t.equals(title) : t.contains(title)))
					return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** Waits for a showing dialog whose title contains the text. */
	static JDialog waitForDialog(String title) throws Exception {
		return (JDialog) waitForWindow(title, false);
	}

	/** Clicks the button with the given text (mnemonic marks aside) in the container, on the event thread. */
	static void click(final Container in, final String text) throws Exception {
		final AbstractButton button = onEdt(new Callable<AbstractButton>() {
			public AbstractButton call() {
				return findButton(in, text);
			}
		});
		if (button == null)
			throw new AssertionError("no button " + text);
		// invokeLater, not invokeAndWait: a modal dialog opened by the click would block until it
		// closed. flushEdt still returns, as a modal dialog keeps handling events.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		flushEdt();
	}

	/** Presses and releases the mouse on the header of a column of the table, as a click does, on the event thread. */
	static void clickHeader(final GridTable table, final int column) throws Exception {
		onEdt(() -> {
			ColumnHeaderView header = table.getHeader();
			Rectangle r = header.getHeaderRect(column);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				header.dispatchEvent(new MouseEvent(header, id, 0L, 0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static AbstractButton findButton(Container in, String text) {
		for (Component c : in.getComponents()) {
			// Hidden buttons with the same text are skipped; the first showing one, depth first,
			// wins.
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

	/** Clicks the item of the main menu bar's menu, as a user would (the call returns before a dialog closes). */
	void clickMenu(final String menu, final String item) throws Exception {
		JMenuItem shown = null;
		// the menus follow a selection in the Articles tab half a second later
		for (long end = System.currentTimeMillis() + 30000; (shown == null || !shown.isEnabled())
				&& System.currentTimeMillis() < end; Thread.sleep(100))
			shown = onEdt(new Callable<JMenuItem>() {
				public JMenuItem call() {
					JMenuBar bar = frame.getJMenuBar();
					for (int i = 0; i < bar.getMenuCount(); i++)
						for (int j = 0; menu.equals(bar.getMenu(i).getText()) && j < bar.getMenu(i).getItemCount(); j++)
							if (bar.getMenu(i).getItem(j) != null && item.equals(bar.getMenu(i).getItem(j).getText()))
								return bar.getMenu(i).getItem(j);
					return null;
				}
			});
		final JMenuItem found = shown;
		if (found == null || !found.isEnabled())
			throw new AssertionError("no enabled menu item " + menu + " > " + item);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				found.doClick();
			}
		});
		flushEdt();
	}

	/** Adds a news server at 127.0.0.1:119 through the server list, as ServerEditDialog does. */
	NewsServer addLocalServer() throws Exception {
		return onEdt(new Callable<NewsServer>() {
			public NewsServer call() {
				ServerList servers = app.getConfigStore();
				// The id comes from the server list, so it does not clash with servers already
				// saved.
				NewsServer server = NewsServer.fromConfig(app, servers.allocateServerId());
				server.setName("127.0.0.1");
				server.setNickname("local");
				server.setPort(119);
				server.notifyServerChanged();
				servers.addServer(server);
				servers.saveConfig();
				// Tabs refreshed so their server choices include the new one.
				app.getTabbedPane().refreshTabs();
				return server;
			}
		});
	}

	/**
	 * Subscribes the server to the group, if it isn't yet, and chooses both in the Articles tab as a user does;
	 * waits until Go can read the group's ranges and returns the tab.
	 */
	ArticleTabPanel chooseGroup(final NewsServer server, final String group) throws Exception {
		final ArticleTabPanel tab = onEdt(() -> {
			if (!server.hasGroup(group)) {
				server.addGroupNamed(group);
				server.notifyServerChanged();
			}
			ArticleTabPanel t = app.getTabbedPane().getCurrentNzbTab();
			t.getHeaderOptions().setSelectedItem(server);
			// Clears the provider model before the group is selected by name.
			t.getHeaderOptions().clearProviderModel();
			t.getHeaderOptions().selectByName(group);
			return t;
		});
		// Go alone is not enough: the view must be for this group and the ranges must be loaded.
		waitUntil(() -> tab.getHeaderOptions().goButton.isEnabled()
				&& tab.getHeaderOptions().getHeaderOptions().getView() != null
				&& tab.getHeaderOptions().getHeaderOptions().getView().getDecoder().getName().equals(group)
				&& tab.getHeaderOptions().getSelectionState().getItems().size() > 0);
		return tab;
	}

	/** The texts of the showing labels, text components and buttons in the container, one a line. */
	static String texts(final Container in) throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				return collectTexts(in, new StringBuilder()).toString();
			}
		});
	}

	private static StringBuilder collectTexts(Container in, StringBuilder b) {
		for (Component c : in.getComponents()) {
			String t = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton
					? ((AbstractButton) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
			// WrappingLabel is no JLabel, so its text is read through the private field.
			if (c instanceof WrappingLabel)
				t = wrappedText((WrappingLabel) c);
			if (t != null && c.isShowing())
				b.append(t).append('\n');
			if (c instanceof Container)
				collectTexts((Container) c, b);
		}
		return b;
	}

	// WrappingLabel shows its text without handing it out
	private static String wrappedText(WrappingLabel label) {
		try {
			java.lang.reflect.Field text = WrappingLabel.class.getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(label);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs main(args) of the class in a JVM of its own on the user.home, with the environment variables (if not
	 * null) added, and checks its exit code. Returns what it printed.
	 */
	static String runChild(int exitCode, File home, Map<String, String> env, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getPath(), main.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("child", ".out");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		if (env != null)
			pb.environment().putAll(env);
		Process p = pb.start();
		// A child still running after 120 s is killed and reported as still running.
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// The program's log in the child's data directory is added to the failure message, if
		// present.
		File log = new File(home, ".zenrero/zenrero0.log");
		if (!ended || p.exitValue() != exitCode)
			throw new AssertionError((ended ? "exit code " + p.exitValue() : "child still running") + ":\n" + printed
					+ (log.exists() ? "\nlog:\n" + new String(Files.readAllBytes(log.toPath()), "UTF-8") : ""));
		return printed;
	}

	/** The first component of the type in the container, searched depth first. */
	static <T> T find(Container in, Class<T> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The menu item (no submenu) whose text contains the given text, searched through the submenus. */
	static JMenuItem item(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			// A JMenu lists its popup as a sub-element, so requiring none leaves only plain items.
			// The first match, depth first, wins.
			if (e instanceof JMenuItem && ((JMenuItem) e).getText().contains(text) && e.getSubElements().length == 0)
				return (JMenuItem) e;
			JMenuItem found = item(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits until the condition, checked on the event thread, holds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 60 s here against 30 s for windows, since these conditions include network and file
		// work.
		long end = System.currentTimeMillis() + 60000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}

	/** Waits until the file holds the text (or, if not present, no longer holds it), as saving is deferred. */
	static void waitForText(File file, String text, boolean present) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// A missing file counts as not yet written, whichever state is awaited.
		while (!file.exists() || new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(text) != present) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(file + (present ? " lacks " : " still has ") + text);
			Thread.sleep(200);
		}
	}

	static File tempDir() throws IOException {
		return Files.createTempDirectory("zenrero").toFile();
	}
}
