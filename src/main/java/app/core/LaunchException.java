package app.core;

/**
 * Thrown when an external program cannot be launched.
 */
public class LaunchException extends RuntimeException {

	public LaunchException(String msg) {
		super(msg);
	}
}
