package app.core;

/**
 * <p>
 * Caches the settings of a <code>NewsServer</code> instance for modification.
 * </p>
 */
public class SettingsSnapshot {

	// Attributes
	private final NewsServer source;

	// fields
	private int bufferLimit;

	private int startIndex;

	private int sortOrder;

	private boolean autoRefresh;

	private boolean showRead;

	private boolean showUnsubscribed;

	private NewsServer[] subgroups = null;

	/**
	 * <p>
	 * Cache the settings of <code>source</code>, or defaults if it is
	 * <code>null</code>.
	 * </p>
	 * 
	 * @param source
	 *            the <code>NewsServer</code> to be modified.
	 */
	public SettingsSnapshot(final NewsServer source) {
		super();

		this.source = source;

		// initialize field values
		if (source != null) {
			bufferLimit = source.getConnectionLimit();
			startIndex = source.getRateLimit();
			autoRefresh = source.isUseForHeaders();
			showRead = source.isUseForArticles();
			showUnsubscribed = source.isUseForFills();
			sortOrder = source.getPriority();
			subgroups = source.getMultiplexedServers();
		} else {
			bufferLimit = 3;
			startIndex = 0;
			sortOrder = 1;
			autoRefresh = true;
			showRead = true;
			showUnsubscribed = true;
			subgroups = null;
		}
	}

	/**
	 * <p>
	 * Return the cached server instance.
	 * </p>
	 * 
	 * @return the <code>NewsServer</code> instance this class caches.
	 */
	public NewsServer getSource() {
		return source;
	}

	/**
	 * <p>
	 * Set the new connection limit.
	 * </p>
	 * 
	 * @param newLimit
	 *            the new connection limit.
	 */
	public void setBufferLimit(int newLimit) {
		bufferLimit = newLimit;
	}

	/**
	 * <p>
	 * Return the cached connection limit.
	 * </p>
	 * 
	 * @return the connection limit.
	 */
	public int getBufferLimit() {
		return bufferLimit;
	}

	/**
	 * <p>
	 * Return the cached rate limit.
	 * </p>
	 * 
	 * @return the rate limit.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * <p>
	 * Set the new rate limit for the server.
	 * </p>
	 * 
	 * @param newLimit
	 *            new rate limit
	 */
	public void setStartIndex(int newLimit) {
		startIndex = newLimit;
	}

	/**
	 * <p>
	 * Return the cached priority.
	 * </p>
	 * 
	 * @return the priority.
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * <p>
	 * Update the cached priority.
	 * </p>
	 * 
	 * @param newOrder
	 *            the new priority.
	 */
	public void setSortOrder(int newOrder) {
		sortOrder = newOrder;
	}

	/**
	 * <p>
	 * Return whether the server is used for headers.
	 * </p>
	 * 
	 * @return true if the server is used for headers.
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * <p>
	 * Update whether the server is used for headers.
	 * </p>
	 * 
	 * @param updateMode
	 *            true to use the server for headers.
	 */
	public void setAutoRefresh(boolean updateMode) {
		autoRefresh = updateMode;
	}

	/**
	 * <p>
	 * Return whether the server is used for articles.
	 * </p>
	 * 
	 * @return true if the server is used for articles.
	 */
	public boolean isShowRead() {
		return showRead;
	}

	/**
	 * <p>
	 * Set whether the server is used for articles.
	 * </p>
	 * 
	 * @param newState
	 *            true to use the server for articles.
	 */
	public void setShowRead(boolean newState) {
		showRead = newState;
	}

	/**
	 * <p>
	 * Return whether the server is used for fills.
	 * </p>
	 * 
	 * @return true if the server is used for fills.
	 */
	public boolean isShowUnsubscribed() {
		return showUnsubscribed;
	}

	/**
	 * <p>
	 * Set whether the server is used for fills.
	 * </p>
	 * 
	 * @param newState
	 *            true to use the server for fills.
	 */
	public void setShowUnsubscribed(boolean newState) {
		showUnsubscribed = newState;
	}

	public NewsServer[] getSubgroups() {
		return subgroups;
	}

	public void setSubgroups(NewsServer[] newSubgroups) {
		subgroups = newSubgroups;
	}

	/**
	 * <p>
	 * Apply the current settings to the given server.
	 * </p>
	 */
	public void applyTo(NewsServer target) {
		target.setConnectionLimit(bufferLimit);
		target.setRateLimit(startIndex);
		target.setPriority(sortOrder);
		target.setUseForHeaders(autoRefresh);
		target.setUseForArticles(showRead);
		target.setUseForFills(showUnsubscribed);
		target.setMultiplexedServers(subgroups);
	}

}
