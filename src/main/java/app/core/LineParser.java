/*
 * Holds the CR LF byte pair used as a line break.
 */
package app.core;

public interface LineParser {

	public static final byte[] lineBreak = new byte[] { '\r', '\n' };

}
