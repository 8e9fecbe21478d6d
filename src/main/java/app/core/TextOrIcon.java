package app.core;

import javax.swing.Icon;

/**
 * A model class that holds either an icon or a string to display.
 */
public class TextOrIcon implements Titled {
	/** Holds the currently active text, or <code>null</code>. */
	public String text = null;
	/** Holds the currently active icon, or <code>null</code>. */
	public Icon icon = null;

	/**
	 * Creates an empty model.
	 */
	public TextOrIcon() {}

	/**
	 * Creates a new model with specified attributes.
	 * @param icon icon or <code>null</code>.
	 * @param text text to show or <code>null</code>.
	 */
	public TextOrIcon(Icon icon, String text) {
		this.icon = icon;
		this.text = text; }

	/**
	 * Sets the model value. This method takes in {@link Icon} or a
	 * string and stores it respectively. If the value is
	 * <code>null</code>, then this model is cleared.
	 * @param value icon or text value.
	 */
	public void setValue(Object value) {
		text = null;
		icon = null;
		if (value != null) {
			if (value instanceof String)
				text = (String)value;
			else if (value instanceof Icon)
				icon = (Icon)value;
			else if (value instanceof TextOrIcon) {
				text = ((TextOrIcon)value).text;
				icon = ((TextOrIcon)value).icon; }
			else if (value instanceof Titled)
				text = ((Titled)value).getTitle();
			else text = value.toString();
		}
	}

	/**
	 * Tests if this model does not contain any data.
	 * @return <code>true</code> if this model does not have any
	 * meaningful data.
	 */
	public boolean isEmpty() {
		return (icon == null && TextUtils.isEmpty(text)); }

	public String getTitle() {
		return text; }
}
