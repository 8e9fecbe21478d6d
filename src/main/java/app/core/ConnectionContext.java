package app.core;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Downloads the newsgroup list of a server into its newsgrouplist file, one
 * group name a line, and hands the new groups to the update panel.
 */
class ConnectionContext implements Runnable {

	final AppContext app;
	final NewsServer server;
	final GroupUpdatePanel listener;

	/** Whether only the groups created since the last update are asked for. */
	final boolean incremental;

	/** The number of groups received. */
	int index = 0;

	/** The names of the new groups. */
	Object tag = null;

	ConnectionContext(AppContext app, NewsServer server, GroupUpdatePanel listener, boolean incremental) {
		this.app = app;
		this.server = server;
		this.listener = listener;
		this.incremental = incremental;
	}

	public void run() {
		ConnectionPool pool = server.getConnection();
		NntpConnection connection = null;
		OutputStream out = null;
		try {
			File file = app.getFeedFile(server);
			long lastUpdate = server.getLastUpdate();
			// New groups are asked for only if an earlier update exists and the file is there to
			// append to. Otherwise the full list replaces the file.
			boolean newOnly = incremental && lastUpdate > 0L && file.exists();

			connection = pool.acquire(8, (Newsgroup) null);
			if (newOnly)
				connection.listNewGroups(lastUpdate);
			else
				connection.listGroups();

			file.getParentFile().mkdirs();
			out = new FileOutputStream(file, newOnly);
			ArrayList groups = new ArrayList(256);
			BufferedLineReader reader = connection.getReader();
			ByteSegment line = new ByteSegment(256);
			// Reading stops at end of stream or at the lone dot that ends the reply.
			while (reader.readInto(line) != -1 && !line.isDot()) {
				byte[] bytes = line.getBytes();
				// A doubled leading dot is dot-stuffing, so its first dot is skipped.
				int start = line.startsWith((byte) '.', (byte) '.') ? 1 : 0;
				// Only the group name, up to the first space, is kept. The rest of the list line
				// is dropped.
				int end = line.indexOf((byte) ' ');
				if (end == -1)
					end = line.getSize();
				if (end > start) {
					out.write(bytes, start, end - start);
					out.write('\n');
					groups.add(new String(bytes, start, end - start, "ISO-8859-1"));
				}
			}
			out.close();
			out = null;
			// The connection goes back to the pool only after the whole reply was read. On any
			// failure it is closed instead.
			pool.returnConnection(connection);
			connection = null;

			index = groups.size();
			tag = groups;
			EventQueue.invokeLater(new StatsUpdateTask(this));
		} catch (Throwable e) {
			pool.close(connection);
			EventQueue.invokeLater(new ErrorNotifyTask(this, e));
		} finally {
			// This closes the file only when an exception came before the close above. out is
			// nulled after that close, so it is never closed twice.
			FileUtils.closeQuietly(out);
		}
	}
}
