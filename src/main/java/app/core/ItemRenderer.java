package app.core;

/**
 * Gives the text and the icon of a news server in the server combo box.
 */
class ItemRenderer implements Transformer {
	final ControlPanel owner;

	ItemRenderer(ControlPanel owner) {
		this.owner = owner;
	}

	/** Returns the label of the server. */
	public Object forward(Object value) {
		return value != null ? value.toString() : null;
	}

	/** Returns the icon of the server. */
	public Object backward(Object value) {
		return value instanceof NewsServer ? ((NewsServer) value).getIcon() : null;
	}
}
