package app.core;

/** An enumerated type that holds the state of an unpack task. */
public enum UnpackState {
	/** Waiting for the next input file (volume). */
	WAITING,
	/** All input needed to continue is there. */
	READY_TO_UNPACK,
	/** Unpacking. */
	UNPACKING,
	/** Unpacked. */
	DONE,
	/** Failed. */
	ERROR,
	/** Cancel requested while unpacking. */
	CANCELING,
	/** Canceled. */
	CANCELED;

	public static final UnpackState[] copyValues() { return values().clone(); }
}
