package app.core;

/**
 * A part counter "X/Y" found in a subject by SegmentParser.
 */
class MatchState {

	final SegmentParser owner;

	/** The part number X. */
	public int partNumber;

	/** The number of parts Y. */
	public int partCount;

	/** The preference of the match, 0 if none. */
	public int preference;

	/** The position of the last digit of Y. */
	public int counterEnd;

	/** The position of the first digit of X. */
	public int counterStart;

	MatchState(SegmentParser owner) {
		this.owner = owner;
		reset();
	}

	public void reset() {
		partNumber = 0;
		partCount = 0;
		preference = 0;
		// -1 in both positions means no counter has been found.
		counterEnd = -1;
		counterStart = -1;
	}

	public void copyTo(MatchState other) {
		other.partNumber = partNumber;
		other.partCount = partCount;
		other.preference = preference;
		other.counterEnd = counterEnd;
		other.counterStart = counterStart;
	}

	/**
	 * Returns true if the match can't be the part counter of an article of
	 * the given size: an article without bytes.
	 */
	public boolean isInvalid(int bytes) {
		return bytes <= 0;
	}

	/**
	 * Writes the subject to the target with a tab in place of the part
	 * counter (where the label of the number of parts goes), with the
	 * part number and the number of parts.
	 */
	public void writeTo(ByteArray subject, Target out) {
		int length = subject.length();
		// Needs counterStart and counterEnd set. For "a (3/10) b" with start 3 and end 6, the key
		// is "a (\t) b", count is 10 and flag is 3.
		out.key.append(subject.getBytes(), 0, counterStart);
		out.key.append((byte) '\t');
		out.key.append(subject.getBytes(), counterEnd + 1, length - counterEnd - 1);
		out.count = partCount;
		out.flag = partNumber;
		// Group fields are set only for part 1 or higher of more than one part, so 1/1 and 0/5
		// leave them untouched.
		if (partNumber > 0 && partCount > 1) {
			out.groupCount = partCount;
			out.groupIndex = partNumber;
		}
	}
}
