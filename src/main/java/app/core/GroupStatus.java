package app.core;

/**
 * The state of a download in the queue. The code is the download state
 * kept by the article status (see ArticleStatus.getStage()).
 */
public enum GroupStatus {
	NONE(0),
	SCHEDULED_FOR_DOWNLOAD(1),
	DOWNLOADING(2),
	DOWNLOAD_CANCELED(3),
	DOWNLOADED(5),
	PARTIALLY_DOWNLOADED(6),
	DOWNLOAD_ERROR(7);

	private final int code;

	GroupStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
