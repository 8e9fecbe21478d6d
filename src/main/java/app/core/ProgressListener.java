package app.core;

/**
 * Receives the progress of a transfer.
 */
public interface ProgressListener {

	/** Called with the number of bytes transferred since the last call. */
	public void onProgress(long bytes);
}
