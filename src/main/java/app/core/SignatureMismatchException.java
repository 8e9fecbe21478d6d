package app.core;

/**
 * Thrown when a signature does not match the signed data.
 */
public class SignatureMismatchException extends Exception {

	public SignatureMismatchException() {
		super();
	}
}
