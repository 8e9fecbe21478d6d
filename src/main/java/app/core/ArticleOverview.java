package app.core;

public class ArticleOverview {

	// --- Attributes ---
	/**
	 * <p>
	 * The id of this search result.
	 * </p>
	 */
	private final String id;

	/**
	 * <p>
	 * The number of this result in the whole result list.
	 * </p>
	 */
	private final int resultNumber;

	/**
	 * <p>
	 * Current group name.
	 * </p>
	 */
	private String group = null;

	private String sender = null;

	private String subject = null;

	private String poster = null;

	/**
	 * <p>
	 * The numeric version of the date, in seconds.
	 * </p>
	 */
	private long timestampSeconds = Long.MIN_VALUE;

	private long size = 0;

	/**
	 * <p>
	 * The score for this post.
	 * </p>
	 */
	private int score = 0;

	/**
	 * <p>
	 * The cached type index resolved from <code>subject</code>.
	 * </p>
	 */
	private Integer resolvedIndex = null;

	// --- Constructor ---

	public ArticleOverview(int number, String id) {
		super();
		this.id = id;
		this.resultNumber = number;
	}

	// --- Accessors ---
	public int getResultNumber() {
		return resultNumber;
	}

	public String getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String value) {
		group = value;
	}

	public void setSender(String value) {
		sender = value;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * <p>
	 * Get the post creation timestamp.
	 * </p>
	 * 
	 * @return the value of <code>timestamp</code>.
	 */
	public long getTimestampSeconds() {
		return timestampSeconds;
	}

	/**
	 * <p>
	 * Get the stored timestamp multiplied by 1000.
	 * </p>
	 * 
	 * @return the stored timestamp times 1000.
	 */
	public long getTimestampMillis() {
		// While the timestamp is still unset (Long.MIN_VALUE), the product wraps to 0, because
		// 2^63 times 1000 is a multiple of 2^64. Values beyond about 9.2e15 seconds in magnitude
		// also wrap.
		return timestampSeconds * 1000;
	}

	/**
	 * <p>
	 * Set the post creation timestamp.
	 * </p>
	 * 
	 * @param timestamp
	 *            the new timestamp.
	 */
	public void setTimestampSeconds(long timestamp) {
		this.timestampSeconds = timestamp;
	}

	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setScore(int newScore) {
		this.score = newScore;
	}

	/**
	 * <p>
	 * Return the type index for <code>subject</code>, resolving and caching it
	 * on first use.
	 * </p>
	 * 
	 * @param typer
	 *            the file type resolver.
	 * 
	 * @return the index of the type found by <code>typer</code>.
	 */
	public int resolveIndex(FileTypeRegistry typer) {

		// The first result is kept from then on. A later setSubject or a different typer does not
		// change what is returned.
		if (resolvedIndex == null) {
			resolvedIndex = typer.findType(subject).getType();
		} // end if

		return resolvedIndex.intValue();
	}
}
