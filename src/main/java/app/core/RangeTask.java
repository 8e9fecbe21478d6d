package app.core;

/**
 * A task that is handed the ranges of articles to work on.
 */
public interface RangeTask {

	/** Adds ranges of articles to the work of the task. */
	public void submit(RangeMap ranges);
}
