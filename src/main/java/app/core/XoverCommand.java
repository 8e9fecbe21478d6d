package app.core;

/**
 * A batch of XOVER commands, one per range of article numbers.
 */
public class XoverCommand extends RangeCommandBatch {

	public XoverCommand() {
		// 2 is passed to the batch as given.
		super(2);
	}

	protected void writeHeader(ByteArray buffer) {
		// The command word with its separating space; the range follows it.
		buffer.append("XOVER ");
	}
}
