package app.core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * A <code>ImagePanel</code> is a component that displays an image
 * centered within its bounds.
 *
 */
public class ImagePanel extends JComponent {

	/**
	 * The current image.
	 */
	private Image image = null;

	/**
	 * Cached insets, to reduce GC burden while calculating preferred size.
	 *
	 * @see #getPreferredSize
	 * @invariant insets != null;
	 */
	private final Insets insets = new Insets(0, 0, 0, 0);

	/**
	 * Default no-arg constructor.
	 */
	public ImagePanel() {
	}

	/**
	 * Load the image at the specified path.
	 *
	 * @param path The path of the image to load.
	 */
	public ImagePanel(String path) {
		this(UiUtil.loadCachedImage(path));
	}

	/**
	 * Load the specified Image object.
	 *
	 * @param newImage The image to display in this panel.
	 */
	public ImagePanel(Image newImage) {
		image = newImage;
	}

	/**
	 * Sets the displayed image to the specified image. If the
	 * specified image is different from the currently displayed image,
	 * we invalidate the component and repaint.
	 *
	 * @param newImage The Image to display in this panel.
	 */
	public void setImage(Image newImage) {
		Image oldImage = image;
		image = newImage;
		if (oldImage != newImage) {
			invalidate();
			repaint();
		}
	}

	/**
	 * Returns the preferred size of this component. This is the size
	 * required to make this component display its image at the preferred
	 * size. It includes any insets and borders in the bound area
	 * of the component, so it may differ from the real size of the image
	 * on screen.
	 */
	@Override
	public Dimension getPreferredSize() {
		Insets ins = getInsets(insets);

		if (image != null) {
			int width  = image.getWidth(null);
			int height = image.getHeight(null);

			if ((width > 0) && (height > 0)) {
				return new Dimension(width  + (ins.left + ins.right),
									 height + (ins.top  + ins.bottom));
			} else {
				return new Dimension((ins.left + ins.right),
									 (ins.top  + ins.bottom));
			}
		} else {
			return new Dimension((ins.left + ins.right),
								 (ins.top  + ins.bottom));
		}
	}

	/**
	 * Paints the component. Will fill the component with the background
	 * color and then paint the image on top if the component is
	 * <code>isOpaque()</code>. If not, the image is painted directly.
	 * The image is always centered in the middle of the component.
	 *
	 * @param g The <code>Graphics</code> context to paint with.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		int width  = getWidth();
		int height = getHeight();

		if ((width != 0) && (height != 0) && (image != null)) {
			if (isOpaque()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, width, height);
			}

			int imageWidth  = image.getWidth(null);
			int imageHeight = image.getHeight(null);

			if ((imageWidth > 0) && (imageHeight > 0)) {
				g.drawImage(image, (width  - imageWidth)  / 2,
								   (height - imageHeight) / 2, null);
			}
		}
	}
}
