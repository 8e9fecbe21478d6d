/*
 * Paints a 48 by 48 pixel monochrome image from a ByteBitSet's bytes, centred in the component on
 * a white square. paintComponent walks the bytes six to a row and hands each one to drawByte.
 * drawByte splits it into nibbles and then two-bit pairs, so only set bits produce a one-pixel
 * line, and zero values are skipped at each level.
 */
package app.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * A Swing component which displays a Bitmap.
 */
public class BitmapView extends JComponent
{
    /**
     * May be null, in which case paintComponent draws nothing.
     */
    private ByteBitSet bitmap;
    private final Insets margin = new Insets(0, 0, 0, 0);

    public BitmapView()
    {
        this(null);
    }

    public BitmapView(ByteBitSet bitmap)
    {
        super();
        this.bitmap = bitmap;
    }

    public ByteBitSet getBitmap()
    {
        return bitmap;
    }

    public Dimension getPreferredSize()
    {
        // getInsets fills and returns the reused margin object, so no Insets is allocated per
        // call; the preferred size is the 48-pixel image plus the border insets.
        Insets margin = getInsets(this.margin);
        return new Dimension(48 + margin.left + margin.right,
                             48 + margin.top + margin.bottom);
    }

    protected void paintComponent(Graphics g)
    {
        if (bitmap == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);
        }
        // Centres the image; when the component is smaller than 48 pixels the origin goes negative
        // and the edges are clipped.
        int originX = (width - 48) / 2;
        int originY = (height - 48) / 2;
        g.setColor(Color.white);
        g.fillRect(originX, originY, 48, 48);
        g.setColor(Color.black);
        byte[] bytes = bitmap.getBytes();
        int length = bytes.length;
        int x = originX;
        int y = originY;
        int maxX = originX + 48;
        for (int i = 0; i < length; i++) {
            drawByte(bytes[i], g, x, y);
            x += 8;
            // Six bytes fill one 48-pixel row (6 times 8 bits), after which drawing wraps to the
            // start of the next row.
            if (x >= maxX) {
                x = originX;
                y++;
            }
        }
    }

    /**
     * Bit 0 is the leftmost pixel: the low nibble is drawn at x and the high nibble at x + 4. For
     * example 0x05 has low nibble 5, which splits into pairs 1 and 1, so pixels x and x + 2 are
     * set. Masking after each shift keeps sign-extended negative bytes in range.
     */
    private static void drawByte(int b, Graphics g, int x, int y)
    {
        if (b != 0) {
            drawNibble(b & 0xf, g, x, y);
            drawNibble((b >>> 4) & 0xf, g, x + 4, y);
        }
    }

    private static void drawNibble(int b, Graphics g, int x, int y)
    {
        if (b != 0) {
            drawPair(b & 3, g, x, y);
            drawPair((b >>> 2) & 3, g, x + 2, y);
        }
    }

    private static void drawPair(int b, Graphics g, int x, int y)
    {
        if (b != 0) {
            switch (b) {
                case 1:
                    g.drawLine(x, y, x, y);
                    break;
                case 2:
                    g.drawLine(x + 1, y, x + 1, y);
                    break;
                case 3:
                    g.drawLine(x, y, x + 1, y);
                    break;
                default:
                    assert false : b;
                    break;
            }
        }
    }
}
