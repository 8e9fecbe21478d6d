/*
 * Paints a one-pixel black frame whose top/left and bottom/right edges use two alpha levels,
 * picked by the style given at construction. The insets methods reserve one pixel per side to
 * match the drawing, and paintBorder restores the caller's composite afterwards.
 */
package app.core;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel border with translucent top-left and bottom-right edges.
 */
public class BeveledBorder extends AbstractBorder {
	private static final AlphaComposite FAINT = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
	private static final AlphaComposite STRONG = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);

	private final int style;

	public BeveledBorder() {
		this(0);
	}

	public BeveledBorder(int style) {
		super();
		this.style = style;
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, null);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		if (insets == null)
			insets = new Insets(0, 0, 0, 0);
		insets.top = 1;
		insets.left = 1;
		insets.bottom = 1;
		insets.right = 1;
		return insets;
	}

	public boolean isBorderOpaque() {
		return false;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Moves to the last pixel inside the area, so with width 10 the right edge is drawn at
		// x+9.
		width -= 1;
		height -= 1;
		Graphics2D gfx = (Graphics2D)g;
		Composite cp = gfx.getComposite();
		AlphaComposite tlcp, brcp;
		// Style 1 puts the stronger alpha on top and left; any other value, including the default
		// 0, puts it on bottom and right.
		if (style == 1) {
			tlcp = STRONG;
			brcp = FAINT; }
		else {
			tlcp = FAINT;
			brcp = STRONG;
		}
		// The finally block restores the saved composite so later painting on this Graphics stays
		// opaque.
		try {
			gfx.setColor(Color.black);
			gfx.setComposite(tlcp);
			gfx.drawLine(x, y, x, y + height - 1);
			gfx.drawLine(x + 1, y, x + width - 1, y);
			gfx.setComposite(brcp);
			gfx.drawLine(x + width, y, x + width, y + height);
			gfx.drawLine(x, y + height, x + width - 1, y + height); }
		finally {
			gfx.setComposite(cp); }
	}
}
