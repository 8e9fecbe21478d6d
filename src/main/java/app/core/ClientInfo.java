package app.core;

import java.io.File;

/**
 * Describes a web browser program that can be started to open a URL.
 */
public class ClientInfo {

	/** The browsers tried, in order of preference. */
	public static final ClientInfo[] ALL = {
		new ClientInfo("Firefox", "firefox"),
		new ClientInfo("Mozilla", "mozilla"),
		new ClientInfo("Chrome", "google-chrome"),
		new ClientInfo("Chromium", "chromium"),
		new ClientInfo("Opera", "opera"),
		new ClientInfo("Konqueror", "konqueror"),
		new ClientInfo("Epiphany", "epiphany"),
		new ClientInfo("Netscape", "netscape"),
	};

	private final String name;
	private final String exe;

	public ClientInfo(String name, String exe) {
		this.name = name;
		this.exe = exe;
	}

	public String getName() {
		return name;
	}

	/** Returns true if the program is found in one of the directories of the PATH. */
	public boolean isInstalled() {
		String path = System.getenv("PATH");
		if (path == null) return false;
		String[] dirs = path.split(File.pathSeparator);
		for (int i = 0; i < dirs.length; i++) {
			File f = new File(dirs[i], exe);
			if (f.isFile() && f.canExecute()) return true;
		}
		return false;
	}

	/** Returns the command line that opens the URL. */
	public String[] getCommand(String url) {
		return buildCommand(url);
	}

	/** Returns the command line that asks a running browser to open the URL. */
	public String[] getAlternateCommand(String url) {
		return new String[] { exe, "-remote", "openURL(" + url + ")" };
	}

	public String[] buildCommand(String url) {
		return new String[] { exe, url };
	}
}
