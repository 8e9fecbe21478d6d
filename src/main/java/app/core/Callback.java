package app.core;

/**
 * Told when the value of a table cell is edited.
 */
public interface Callback {

	void handle(Object oldValue, Object newValue, int row, int column);
}
