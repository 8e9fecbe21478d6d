package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens URLs and files with a start command of the operating system.
 */
public abstract class CommandLauncher extends UrlBasedStore {

	/** Returns the command that opens the target with the given program. */
	protected abstract String[] buildOpenCommand(String program, String target);

	/** Returns the command that starts the target with the given window title. */
	protected abstract String[] buildStartCommand(String program, String title, String target);

	public void put(String program, String target) throws CommandException {
		try {
			Process process = Runtime.getRuntime().exec(buildOpenCommand(program, target));
			if (process.waitFor() != 0) {
				process = Runtime.getRuntime().exec(buildStartCommand(program, "\"\"", target));
				process.waitFor();
			}
		} catch (Exception err) {
			throw new CommandException(err);
		}
	}

	public List getEntries() {
		ArrayList list = new ArrayList(1);
		list.add("Default");
		return list;
	}
}
