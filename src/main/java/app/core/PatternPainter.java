/*
 * Draws one-pixel dotted outlines whose dots fall where column plus row, counted from the
 * rectangle's corner, is even, so the alternation continues around corners. drawDottedRect plots
 * these dots one by one. drawXorHighlight tiles alternating white and black images along the edges
 * in XOR mode. It builds the images once in createPatternImages and keeps them and a clip
 * rectangle in static fields, and it asserts that it runs on the event dispatch thread.
 */
package app.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class PatternPainter {
    private static volatile ImagePair patterns = null;
    private static Rectangle clipCache = null;

    private PatternPainter() {
    }

    /**
     * With w=5 and h=4, the top row gets dots at columns 0, 2 and 4, and the bottom row (index 3)
     * at columns 1 and 3.
     */
    public static void drawDottedRect(Graphics g, int x, int y, int w, int h) {
        int left = x;
        int top = y;
        int right = x + w;
        int bottom = y + h;

        for (int ix = left; ix < right; ix += 2) {
            g.drawLine(ix, top, ix, top);
        }

        // An even h makes the bottom row's index odd, so it starts one column in; the right column
        // follows the same rule with w.
        int l1 = (((h & 0x01) == 0) ? (left + 1) : left);
        int y2 = bottom - 1;
        for (int ix = l1; ix < right; ix += 2) {
            g.drawLine(ix, y2, ix, y2);
        }

        int x3 = left;
        int y3 = top;
        int bottom3 = bottom;
        for (int iy = y3; iy < bottom3; iy += 2) {
            g.drawLine(x3, iy, x3, iy);
        }

        int x4 = x + w - 1;
        int y4 = ((w & 0x01) == 0) ? (top + 1) : top;
        int bottom4 = bottom3;
        for (int iy = y4; iy < bottom4; iy += 2) {
            g.drawLine(x4, iy, x4, iy);
        }
    }

    public static void drawXorHighlight(Component c, Graphics g, int x, int y, int width, int height, Color color) {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        if (patterns == null) {
            patterns = createPatternImages(c);
        }
        if (patterns == null) {
            patterns = createPatternImages(c);
        }
        if (clipCache == null) {
            clipCache = new Rectangle();
        }

        Rectangle desiredClip;
        // Fills the shared clipCache instead of allocating; null means no clip, so the rectangle
        // itself bounds the edge tests.
        Rectangle currentClip = g.getClipBounds(clipCache);
        if (currentClip == null) {
            desiredClip = new Rectangle(x, y, width, height);
        }
        else {
            desiredClip = currentClip;
        }

        // Narrowing the clip hides tile parts that run past the rectangle, including the pixel
        // left of x drawn for an even height.
        g.clipRect(x, y, width, height);
        try {
            g.setXORMode(color);

            Image horizontalImage = patterns.primaryImage;
            int horizontalWidth = horizontalImage.getWidth(null);

            // Each edge is drawn only if its row or column lies inside the clip bounds saved
            // before narrowing.
            if (y >= desiredClip.y
                    && y < desiredClip.y + desiredClip.height) {
                for (int left = 0; left < width; left += horizontalWidth) {
                    g.drawImage(horizontalImage, x + left, y, horizontalWidth,
                            1, null);
                }
            }

            if (y + (height - 1) >= desiredClip.y && y + (height - 1) < desiredClip.y
                    + desiredClip.height) {
                // Starting one pixel left for an even height shifts the bottom row's alternation
                // by one, as drawDottedRect does.
                for (int left = (((height & 0x01) == 0) ? -1 : 0); left < width; left += horizontalWidth) {
                    g.drawImage(horizontalImage, x + left, y + (height - 1),
                            horizontalWidth, 1, null);
                }
            }

            Image verticalImage = patterns.secondaryImage;
            int verticalHeight = verticalImage.getHeight(null);

            if (x >= desiredClip.x && x < desiredClip.x + desiredClip.width) {
                for (int top = 0; top < height; top += verticalHeight) {
                    g.drawImage(verticalImage, x, y + top, 1, verticalHeight,
                            null);
                }
            }

            if (x + (width - 1) >= desiredClip.x && x + (width - 1) < desiredClip.x
                    + desiredClip.width) {
                for (int top = ((width & 0x01) == 0) ? -1 : 0; top < height; top += verticalHeight) {
                    g.drawImage(verticalImage, x + (width - 1), y + top, 1,
                            verticalHeight, null);
                }
            }
        }
        finally {
            g.setPaintMode();
            // Restoring null removes the clip added above when there was none before.
            g.setClip(currentClip);
        }
    }

    /**
     * Each image starts with a white pixel and then a black one. copyArea then doubles the filled
     * run (2, 4, 8, ...), with Math.min cutting the last copy to the space left, up to 256 across
     * and 32 down.
     */
    private static ImagePair createPatternImages(Component c) {
        int horizontalLength = 256;
        Image horizontalImage = c.createImage(horizontalLength, 1);
        Graphics g = horizontalImage.getGraphics();
        try {
            g.setColor(Color.white);
            g.drawLine(0, 0, 0, 0);
            g.setColor(Color.black);
            g.drawLine(1, 0, 1, 0);

            for (int ix = 2; ix < horizontalLength;) {
                int length = Math.min(ix, horizontalLength - ix);
                g.copyArea(0, 0, length, 1, ix, 0);
                ix += length;
            }
        }
        finally {
            g.dispose();
        }

        int verticalHeight = 32;
        Image verticalImage = c.createImage(1, verticalHeight);
        g = verticalImage.getGraphics();
        try {
            g.setColor(Color.white);
            g.drawLine(0, 0, 0, 0);
            g.setColor(Color.black);
            g.drawLine(0, 1, 0, 1);
            for (int iy = 2; iy < verticalHeight;) {
                int length = Math.min(iy, verticalHeight - iy);
                g.copyArea(0, 0, 1, length, 0, iy);
                iy += length;
            }
        }
        finally {
            g.dispose();
        }

        return new ImagePair(horizontalImage, verticalImage);
    }
}
