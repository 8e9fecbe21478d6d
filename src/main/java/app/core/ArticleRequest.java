package app.core;

/**
 * A queued request of a SubscriptionWorker: a piece and the third of its
 * parts to ask the server about.
 */
public class ArticleRequest {

	final SubscriptionWorker owner;

	private final PieceTracker piece;

	private Selection selection;

	public ArticleRequest(SubscriptionWorker owner, PieceTracker piece, Selection selection) {
		this.owner = owner;
		this.piece = piece;
		this.selection = selection;
	}

	public PieceTracker getPiece() {
		return piece;
	}

	public Selection getSelection() {
		return selection;
	}

	public void setSelection(Selection selection) {
		this.selection = selection;
	}
}
