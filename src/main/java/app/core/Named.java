package app.core;

/**
 * A background task of a header download: it runs in its own thread,
 * named after the task.
 */
public interface Named extends Runnable {

	/** Returns the name of the task, also used for its thread. */
	public String getName();
}
