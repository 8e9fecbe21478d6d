package app.core;

/**
 * Receives the collation weights of a sequence of characters.
 */
public interface CharVisitor {
	/**
	 * Accepts the weights of one collation element.
	 * @param primary primary weight.
	 * @param secondary secondary weight.
	 * @param tertiary tertiary weight.
	 */
	public void emit(char primary, short secondary, byte tertiary);

	/**
	 * Signals the end of the sequence.
	 */
	public void finish();
}
