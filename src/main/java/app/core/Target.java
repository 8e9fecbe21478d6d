package app.core;

/**
 * What SegmentParser finds in the subject of an article: the key of the
 * file the article belongs to (the subject without its part number), the
 * part number and the number of parts.
 */
public class Target {

	/** The subject, with a tab in place of the part counter. */
	public final ByteArray key = new ByteArray(256);

	/** The number of parts named in the subject, 0 if it names none. */
	public int count;

	/** The part number named in the subject. */
	public int flag;

	/** The number of articles the file is collected from. */
	public int groupCount;

	/** The 1-based index of the article among them. */
	public int groupIndex;

	public Target() {
		reset();
	}

	public void reset() {
		key.clear();
		count = 0;
		flag = 0;
		groupCount = 1;
		groupIndex = 1;
	}

	/** Returns true if the subject names a number of parts. */
	public boolean isCounted() {
		return count > 0;
	}

	/** Returns true if the article is a file of its own, known by its message id. */
	public boolean isShort() {
		return groupCount <= 1;
	}

	/** Returns true if the file consists of this one article. */
	public boolean isSingleGroup() {
		return groupCount <= 1;
	}
}
