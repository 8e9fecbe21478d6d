package app.core;

/**
 * Receives the results of a web search as the answer is read.
 */
public interface DownloadListener {

	/**
	 * Reports the total number of results of the search.
	 */
	void onProgress(int completed);

	/**
	 * Reports one result.
	 */
	void onPart(ArticleOverview part);

	/**
	 * Reports the end of the answer.
	 */
	void onFinished();
}
