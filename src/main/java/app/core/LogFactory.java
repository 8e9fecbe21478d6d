package app.core;

/**
 * Creates the browser launcher of the operating system.
 */
public class LogFactory {
	// don't allow instances
	private LogFactory() {
	}

	public static KeyValueStore create() throws AppException {
		if (SystemUtils.isMacOs()) {
			return new MacBrowserOpener();
		}
		if (SystemUtils.isWindows()) {
			String os = System.getProperty("os.name", "");
			if (os.indexOf("9") >= 0 || os.indexOf("Me") >= 0) {
				return new WindowsStartCommand();
			}
			return new CmdBrowserLauncher();
		}
		return new BrowserLauncher();
	}
}
