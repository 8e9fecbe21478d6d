package app.core;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A wrapper object that collects icons into a closed linked ring.
 * Use {@link #createRing(Icon[])} to create ring.
 */
public class IconRing implements Icon {
	private final Icon icon;
	private IconRing next;

	/**
	 * Creates the object for the given icon.
	 * @param icon icon instance.
	 */
	private IconRing(Icon icon) {
		this.icon = icon; }

	/**
	 * Creates a ring for the specified array of icons. The ring is
	 * closed, and any next item will never be <code>null</code>.
	 * @param icons array of icons to build in the ring.
	 * @return the first icon of the collection.
	 */
	public static IconRing createRing(Icon... icons) {
		int length = icons.length;
		IconRing[] rings = new IconRing[length];
		for (int i = 0; i < length; i++)
			rings[i] = new IconRing(icons[i]);
		for (int i = 0; i < length; i++)
			rings[i].next = rings[(i + 1) % length];
		return rings[0];
	}

	/**
	 * Gets the next icon in the ring.
	 * @return this object if the ring has only one element.
	 */
	public IconRing getNext() {
		return next; }

	public int getIconWidth() {
		return icon != null ? icon.getIconWidth() : 0; }

	public int getIconHeight() {
		return icon != null ? icon.getIconHeight() : 0; }

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (icon != null)
			icon.paintIcon(c, g, x, y);
	}
}
