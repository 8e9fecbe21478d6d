package app.core;

public class WindowsStartCommand extends FileOpenCommand {

    @Override
    protected String[] buildOpenCommand(String path, String file) {
        return new String[]{"command.com", "/c", "start", '"' + file + '"'};
    }

    @Override
    protected String[] buildOpenWithCommand(String client, String args, String file) {
        return new String[]{"command.com", "/c", "start", args, '"' + file + '"'};
    }
}
