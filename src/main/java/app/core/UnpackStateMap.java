/*
 * Fills a table, indexed by each UnpackState's ordinal, with case numbers 1 to 7 in declaration
 * order. A constant that is missing at run time leaves its entry at 0.
 */
package app.core;

// maps unpack states to the case numbers used in the switch statements of UnpackPanel
class UnpackStateMap {
	/**
	 * The array is sized from the values() copy, so every constant has a slot, and each slot
	 * starts at 0.
	 */
	static final int[] stateMap = new int[UnpackState.copyValues().length];

	static {
		try {
			stateMap[UnpackState.WAITING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[UnpackState.READY_TO_UNPACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[UnpackState.UNPACKING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[UnpackState.DONE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[UnpackState.ERROR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[UnpackState.CANCELING.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[UnpackState.CANCELED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
	}
}
