package app.core;

/**
 * Binds the "confirm closing an articles tab" option.
 */
class Toggle implements Toggleable {
	final ArticleTabPanel owner;

	Toggle(ArticleTabPanel owner) {
		this.owner = owner;
	}

	public boolean isOn() {
		return owner.context.getFilterManager().isConfirmCloseArticles();
	}

	public void setOn(boolean on) {
		owner.context.getFilterManager().setConfirmCloseArticles(on);
	}
}
