package app.core;

/**
 * An item parsed from one line of a server reply, such as an overview or
 * an XHDR line; the limit is its article number.
 */
public interface Limitable {

	/** Returns the article number of the item. */
	public long getLimit();

	/** Parses the item from a reply line. */
	public void setPolicy(ByteSegment line);
}
