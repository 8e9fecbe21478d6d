package app.core;

/**
 * A common interface for tasks that can be run in a background thread.
 */
public interface BackgroundTask extends Runnable {
    /**
     * Starts the task.
     */
    void execute();
}
