package app.core;

/**
 * A request waiting in a ConnectionWorker: the article to read and the
 * callback for the result.
 */
class QueuedRequest {

	final ConnectionWorker owner;

	private final TrackLoader batch;

	private final ResultCallback callback;

	QueuedRequest(ConnectionWorker owner, TrackLoader batch, ResultCallback callback) {
		this.owner = owner;
		this.batch = batch;
		this.callback = callback;
	}

	public TrackLoader getBatch() {
		return batch;
	}

	public ResultCallback getCallback() {
		return callback;
	}
}
