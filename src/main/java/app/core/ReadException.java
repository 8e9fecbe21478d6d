package app.core;

import java.io.IOException;

/**
 * Signals an input error.
 */
public class ReadException extends IOException {
	/**
	 * Creates an empty exception.
	 */
	public ReadException() {}

	/**
	 * Creates an exception with message.
	 * @param desc descriptive message.
	 */
	public ReadException(String desc) {
		super(desc); }
}
