package app.core;

import java.util.List;

/**
 * Receives the items of a job queue batch whose results have come in.
 */
public interface ListConsumer {

	/** Takes the updated items; called on the event dispatch thread. */
	void accept(List items);
}
