package app.core;

/**
 * Puts the focus into the name field once the filter panel is shown.
 */
class DeferredInit implements Runnable {

	final FilterPanel owner;

	DeferredInit(FilterPanel owner) {
		this.owner = owner;
	}

	public void run() {
		owner.nameField.requestFocus();
	}
}
