package app.core;

/**
 * The third of the parts of a piece that a request asks about; NONE once
 * no third is left.
 */
public final class Selection {

	public static final Selection NONE = new Selection(-1);

	public static final Selection THIRD1 = new Selection(0);

	public static final Selection THIRD2 = new Selection(1);

	public static final Selection THIRD3 = new Selection(2);

	private final int value;

	private Selection(int value) {
		this.value = value;
	}

	/** Returns the index of the third: 0, 1 or 2. */
	public int getValue() {
		return value;
	}

	/** Returns the next third of the piece that has an available part, or NONE. */
	public Selection next(PieceTracker piece) {
		if (value < 1 && piece.hasAvailable(1))
			return THIRD2;
		if (value < 2 && piece.hasAvailable(2))
			return THIRD3;
		return NONE;
	}
}
