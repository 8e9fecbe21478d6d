package app.core;

/**
 * Something that performs one action when asked.
 */
interface ActionTarget {

	void performAction();
}
