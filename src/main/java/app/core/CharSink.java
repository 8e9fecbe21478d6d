package app.core;

/**
 * Accepts single characters and runs of characters.
 */
public interface CharSink {
	/**
	 * Writes a character.
	 * @param ch character value.
	 */
	public void write(char ch);

	/**
	 * Writes character runs.
	 * @param chars character array.
	 * @param runs run data.
	 * @param endIndex end index of the run data.
	 */
	public void writeRuns(char[] chars, int[] runs, int endIndex);

	/**
	 * Flushes the written characters.
	 */
	public void flush();
}
