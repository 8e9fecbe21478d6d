/*
 * Opens URLs in locally installed browsers by running their commands as external processes. The
 * constructor keeps only the ClientInfo entries that report themselves installed and fails if none
 * do. openUrl tries them in list order, put tries one named browser before falling back to
 * openUrl, and getEntries lists the names a user can pick from.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls external browser flow.
 */
public class BrowserLauncher implements KeyValueStore {
    private final ArrayList browsers;

    public BrowserLauncher() throws AppException {
        browsers = new ArrayList(ClientInfo.ALL.length);
        for (ClientInfo info : ClientInfo.ALL) {
            if (info.isInstalled()) {
                browsers.add(info);
            }
        }
        // With nothing installed, the error lists every known browser name, not only installed
        // ones, joined by commas.
        if (browsers.size() == 0) {
            StringBuffer nameBuffer = new StringBuffer(256);
            int count = 0;
            for (ClientInfo info : ClientInfo.ALL) {
                if (count++ > 0) {
                    nameBuffer.append(", ");
                }
                nameBuffer.append(info.getName());
            }
            throw new AppException("Browsers not found: " + nameBuffer.toString());
        }
    }

    private ClientInfo findBrowser(String name) {
        if (name != null) {
            // Scans from the end, so if two entries share a name the later one is returned; a null
            // or unknown name gives null.
            for (int idx = browsers.size() - 1; idx >= 0; idx--) {
                ClientInfo browser = (ClientInfo) browsers.get(idx);
                if (name.equals(browser.getName())) {
                    return browser;
                }
            }
        }
        return null;
    }

    public void openUrl(String url) throws CommandException {
        try {
            for (int idx = 0, len = browsers.size(); idx < len; idx++) {
                ClientInfo browser = (ClientInfo) browsers.get(idx);
                Process process = Runtime.getRuntime().exec(browser.getCommand(url));
                // waitFor blocks until the launched command exits; a non-zero exit moves to the
                // alternate command, and a second failure moves on to the next browser. If every
                // browser fails, the method returns without an error.
                int processResult = process.waitFor();
                if (processResult != 0) {
                    process = Runtime.getRuntime().exec(browser.getAlternateCommand(url));
                    processResult = process.waitFor();
                }
                if (processResult == 0) {
                    break;
                }
            }
        } catch (Exception err) {
            throw new CommandException(err);
        }
    }

    public void put(String name, String url) throws CommandException {
        final ClientInfo browser = findBrowser(name);
        // Unknown names, including the Default entry from getEntries unless a browser carries that
        // name, go straight to the in-order search.
        if (browser == null) {
            openUrl(url);
        } else {
            try {
                Process process = Runtime.getRuntime().exec(browser.getCommand(url));
                int processResult = process.waitFor();
                if (processResult != 0) {
                    process = Runtime.getRuntime().exec(browser.getAlternateCommand(url));
                    processResult = process.waitFor();
                }
                // The named browser failed both commands, so all installed browsers are tried,
                // this one included.
                if (processResult != 0) {
                    openUrl(url);
                }
            } catch (Exception err) {
                throw new CommandException(err);
            }
        }
    }

    public List getEntries() {
        final int count = browsers.size();
        ArrayList alist = new ArrayList(count + 1);
        for (int idx = 0; idx < count; idx++) {
            alist.add(((ClientInfo) browsers.get(idx)).getName());
        }
        // Default is always last and matches no browser by itself, which sends put to openUrl.
        alist.add("Default");
        return alist;
    }
}
