package app.core;

/**
 * Moves the focus into the header options of an articles tab.
 */
class FocusRunner implements Runnable {
	final ArticleTabPanel owner;

	FocusRunner(ArticleTabPanel owner) {
		this.owner = owner;
	}

	public void run() {
		owner.getHeaderOptions().getHeaderOptions().requestFocusInWindow();
	}
}
