package app.core;

/**
 * A batch of XOVER commands, one per range of article numbers.
 */
public class XoverCommand extends EntryList2 {

	public XoverCommand() {
		super(2);
	}

	protected void writeHeader(ByteArray buffer) {
		buffer.append("XOVER ");
	}
}
