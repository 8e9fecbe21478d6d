/*
 * Paints a header background in one color as two translucent vertical gradients, one over the top
 * half and one over the bottom half. Each GradientPaint is built for a given height and reused
 * until the height or the color changes. The caller's Paint is restored afterwards.
 */
package app.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/** 
 * Paints a background for headers
 */
public class GradientPainter implements Painter {
    private Color color;
    private GradientPaint firstPaint = null;
    private GradientPaint secondPaint = null;
    private int firstHeight = 0;
    private int secondHeight = 0;

    public GradientPainter() {
	this(Color.black);
    }

    public GradientPainter(Color color) {
	setColor(color);
    }

    public void setColor(Color newColor) {
	// Color is null only on the first call, from a constructor; setting an equal color keeps the
	// cached gradients.
	if (color == null || !color.equals(newColor)) {
	    color = newColor;
	    firstPaint = null;
	    secondPaint = null;
	}
    }

    private GradientPaint firstGradient(int h) {
	// The gradient ends depend on h, so a new height rebuilds the cached paint.
	if (firstPaint == null || firstHeight != h) {
	    int r = color.getRed();
	    int g = color.getGreen();
	    int b = color.getBlue();

	    // Runs from alpha(90)=26 at the top to alpha(80)=51 at 30% of the height.
	    firstPaint = new GradientPaint(0, 0,
		    new Color(r, g, b, alpha(90)), 0, h * 0.3f,
		    new Color(r, g, b, alpha(80)));
	    firstHeight = h;
	}
	assert firstPaint != null;
	return firstPaint;
    }

    private GradientPaint secondGradient(int h) {
	if (secondPaint == null || secondHeight != h) {
	    int r = color.getRed();
	    int g = color.getGreen();
	    int b = color.getBlue();

	    // Runs from alpha(70)=77 at half the height to alpha(80)=51 at 80%.
	    secondPaint = new GradientPaint(0, h * 0.5f,
		    new Color(r, g, b, alpha(70)), 0, h * 0.8f,
		    new Color(r, g, b, alpha(80)));
	    secondHeight = h;
	}
	assert secondPaint != null;
	return secondPaint;
    }

    private static int alpha(int percent) {
	// Integer arithmetic turns a transparency percent into an opacity value, e.g. 90 gives 255 -
	// 22950/100 = 26.
	return 255 - 255 * percent / 100;
    }

    public void paint(Component c, Graphics g, int w, int h) {
	// An empty area needs no painting.
	if (w == 0 || h == 0) return;
	Graphics2D g2d = (Graphics2D) g;
	Paint oldPaint = g2d.getPaint();

	try {
	    final int mid = h / 2;
	    g2d.setPaint(firstGradient(h));
	    g2d.fillRect(0, 0, w, mid);
	    g2d.setPaint(secondGradient(h));
	    g2d.fillRect(0, mid, w, mid);
	} finally {
	    // Restoring in finally leaves the shared Graphics unchanged even if a fill throws.
	    g2d.setPaint(oldPaint);
	}
    }
}
