package app.core;

/**
 * Form of a dialog that can be told to start its work.
 */
public interface ListenerControl extends Browsable {

	void start();
}
