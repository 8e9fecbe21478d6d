package app.core;

/**
 * A tab that saves its state when the program exits.
 */
public interface StatefulTab {

	public void saveState();
}
