/*
 * Reacts to property changes of a NewsServer: ufa1 starts or stops its downloaders, and mc0 brings
 * their count up or down to the connection limit.
 */
package app.core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Starts or stops download workers when a server's connection limit or
 * its use for articles changes.
 */
class ServerChangeHandler implements PropertyChangeListener {
	final NzbDownloadManager owner;

	ServerChangeHandler(NzbDownloadManager owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent e) {
		NewsServer server = (NewsServer) e.getSource();
		String name = e.getPropertyName();
		if ("ufa1".equals(name)) {
			if (server.isUseForArticles())
				owner.startDownloaders(server);
			else
				owner.stopAllFor(server);
		} else if ("mc0".equals(name) && server.isUseForArticles()) {
			// With a limit of 4 and 2 downloaders running, the first loop adds 2; with 6 running,
			// the second stops 2.
			int limit = server.getConnectionLimit();
			for (int n = owner.countDownloaders(server); n < limit; n++)
				owner.addDownloader(server);
			for (int n = owner.countDownloaders(server); n > limit; n--)
				owner.stopOne(server);
		}
	}
}
