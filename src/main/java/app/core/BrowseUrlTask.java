/*
 * Opens a URL and reports the outcome through a ResultCallback: if owner.browseUrl succeeds it
 * posts a null result, otherwise it runs a LaunchTask on the current thread with the first entry
 * of the owner's store as its command.
 */
package app.core;

import java.util.List;

class BrowseUrlTask implements Runnable {
    final MainApplication owner;
    private final String url;
    private final ResultCallback callback;
    
    public BrowseUrlTask(MainApplication owner, String url, ResultCallback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    public void run() {
        if (owner.browseUrl(url)) {
            SystemUtils.postResult(callback, (Object) null);
        }
        else {
            try {
                KeyValueStore prefs = owner.getLog();
                List urlList = prefs.getEntries();
                // An empty store has no command to try, so the failure reaches the callback as an
                // error rather than an exception.
                if (urlList.size() <= 0) throw new AppException("no browser");
                String cmd = (String) urlList.get(0);
                new LaunchTask(prefs, cmd, url, callback).run();
            }
            catch (AppException ex) {
                SystemUtils.postError(callback, ex);
            }
            catch (LaunchException ex) {
                SystemUtils.postError(callback, ex);
            }
        }
    }

}
