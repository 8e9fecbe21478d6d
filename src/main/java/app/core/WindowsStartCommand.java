/*
 * Builds command.com "/c start" argument arrays that open a file, wrapping the file name in double
 * quotes and optionally inserting extra arguments.
 */
package app.core;

public class WindowsStartCommand extends CommandLauncher {

    @Override
    protected String[] buildOpenCommand(String path, String file) {
        return new String[]{"command.com", "/c", "start", '"' + file + '"'};
    }

    @Override
    protected String[] buildStartCommand(String client, String args, String file) {
        return new String[]{"command.com", "/c", "start", args, '"' + file + '"'};
    }
}
