package app.core;

import java.awt.EventQueue;

/**
 * Asks a multiplexed server for the range of articles of the group and has
 * the TaskRunner fetch the selected ranges from it as well.
 */
public class MultiplexTask implements Named {

	private static int instanceCount = 0;

	final TaskRunner owner;

	private final NewsServer server;

	private final Newsgroup group;

	private final TaskProgress counts;

	private final DownloadOptions options;

	private final String name;

	public MultiplexTask(TaskRunner owner, NewsServer server, Newsgroup group,
			TaskProgress counts, DownloadOptions options) {
		this.owner = owner;
		this.server = server;
		this.group = group;
		this.counts = counts;
		this.options = options;
		// Names run mpx0, mpx1, ... in the order tasks are created.
		name = "mpx" + Integer.toString(instanceCount++);
	}

	public String getName() {
		return name;
	}

	public void run() {
		ConnectionPool pool = server.getConnection();
		NntpConnection conn = null;
		try {
			conn = pool.acquire(4, group);
			conn.selectGroup(group.getName());
			TaskProgress serverCounts = new TaskProgress(owner.context.getBundles(),
					group.getName(), true);
			serverCounts.update(conn.getArticleCount(), conn.getFirstArticle(),
					conn.getLastArticle());
			// The connection goes back to the pool only on success; on any failure it is closed
			// instead.
			pool.returnConnection(conn);
			// The server range and the selected counts are handed to the event thread.
			EventQueue.invokeLater(new RangeUpdateTask(owner, server, group,
					serverCounts, counts, options, this));
		} catch (final Throwable e) {
			pool.close(conn);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// An interruption counts as a finished task, not a failure.
					if (e instanceof InterruptedException)
						owner.onTaskDone(MultiplexTask.this);
					else
						owner.onTaskFailed(MultiplexTask.this, e);
				}
			});
		}
	}
}
