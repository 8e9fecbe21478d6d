package app.core;

/**
 * Hands the last results of a finished batch to its consumer.
 */
class BatchDoneNotifier implements Runnable {

	final JobQueue owner;
	final ResultBatch batch;

	BatchDoneNotifier(JobQueue owner, ResultBatch batch) {
		this.owner = owner;
		this.batch = batch;
	}

	public void run() {
		batch.flush();
	}
}
