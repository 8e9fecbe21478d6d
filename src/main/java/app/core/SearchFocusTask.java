package app.core;

/**
 * Puts the focus into the search field of the newsgroup search dialog.
 */
class SearchFocusTask implements Runnable {

	final GroupSearchBrowsePanel owner;

	SearchFocusTask(GroupSearchBrowsePanel owner) {
		this.owner = owner;
	}

	/**
	 * Looks up the field on every run rather than holding it.
	 */
	public void run() {
		owner.searchPanel.getSearchPanel().getSearchField().requestFocus();
	}
}
