package app.core;

/**
 * How a result ended.
 */
enum ResultState {
	DONE, ERROR, CANCELED;

	static ResultState[] allValues() {
		return values();
	}
}
