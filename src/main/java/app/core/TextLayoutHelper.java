package app.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Measures and paints an optional icon with an optional text label, cutting the text with an
 * ellipsis if it does not fit.
 */
public class TextLayoutHelper implements UiConstants {
  private TextLayoutHelper() {
  }

  /**
   * Return an instance of the helper class. The instance is stored globally on a per-thread
   * basis.
   *
   * @return The current thread's instance.
   */
  public static TextLayoutHelper getInstance() {
    synchronized (lock) {
      TextLayoutHelper result = (TextLayoutHelper) threadCache.get(Thread.currentThread());
      if (result == null) {
        result = new TextLayoutHelper();
        threadCache.put(Thread.currentThread(), result);
      }
      return result;
    }
  }

  /**
   * Compute the size the text. Computes the union of the size of the icon image and text label.
   *
   * @param c         The component to paint on.
   * @param icon      The optional icon pixmap.
   * @param text      The optional text label.
   * @param gap       The gap between the icon and text label.
   * @param fm        The font metric to use for the text.
   * @param outResult Optional, pre-allocated result instance.
   * @return The text size if a non-null result instance has been passed, or a newly allocated
   *         instance.
   */
  public Dimension measure(Component c, Icon icon, String text,
                           int gap, FontMetrics fm, Dimension outResult) {
    int width = 0;
    int height = 0;
    if (text != null) {
      if (fm == null)
        fm = c.getFontMetrics(c.getFont());
      width += fm.stringWidth(text);
      height = fm.getHeight();
    }

    if (icon != null) {
      width += Math.max(0, icon.getIconWidth());
      height = Math.max(height, Math.max(0, icon.getIconHeight()));
      if (text != null)
        width += gap;
    }
    if (outResult != null) {
      outResult.width = width;
      outResult.height = height;
      return outResult;
    } else {
      return new Dimension(width, height);
    }
  }

  public void paint(Component c, Graphics g, FontMetrics fm, Icon icon, String text,
                    int x, int y, int w, int h, int gap,
                    int hAlign, int vAlign) {

    paint(c, g, fm, icon, text, x, y, w, h, gap, hAlign, vAlign, false);
  }

  public void paint(Component c, Graphics g, FontMetrics fm, Icon icon, String text,
                    int x, int y, int w, int h, int gap,
                    int hAlign, int vAlign, boolean underlined) {

    if ((text == null && icon == null) ||
        w == 0 || h == 0) {
      return;
    }

    if (inUse)
      throw new ConcurrentModificationException();
    inUse = true;

    Shape clipping = g.getClip();
    g.clipRect(x, y, w, h);

    try {
      int imageWidth = 0; // Width of the image pixmap.
      int imageHeight = 0; // Height of the image pixmap.
      int totalWidth = 0; // Width of the image and label in total.
      if (icon != null) {
        imageWidth = Math.max(0, icon.getIconWidth());
        imageHeight = Math.max(0, icon.getIconHeight());
        totalWidth += imageWidth;
      }

      int labelWidth = 0; // The actual width of the text label to render (may be less than the total
      // text width if clipping is applied).
      int labelHeight = 0; // The height of the label.
      int labelTextLength = 0;

      final int labelTotalTextLength = text != null ? text.length() : 0;

      labelTextLength = labelTotalTextLength;
      if (labelTextLength > 0) {
        if (fm == null)
          fm = g.getFontMetrics();

        int ellipsisLength = ELLIPSIS.length;
        // Grow the reused buffer to hold the text and the ellipsis.
        if (buffer == null || buffer.length < labelTextLength + ellipsisLength)
          buffer = new char[labelTextLength + ellipsisLength];

        text.getChars(0, labelTextLength, buffer, 0);
        labelWidth = fm.charsWidth(buffer, 0, labelTextLength);

        int maxTextWidth = w;
        if (icon != null) {
          maxTextWidth -= imageWidth + gap;
        }
        // Will the text fit into the space available? If not, text with Ellipsis (...)
        if (labelWidth > maxTextWidth) {
          int ellipsisWidth = fm.charsWidth(ELLIPSIS, 0, ellipsisLength);
          // Do we need and will we afford clipping?
          if (ellipsisWidth < maxTextWidth) {
            maxTextWidth -= ellipsisWidth;
            // Compute approximate string length from the average character width. The computed
            // value is then corrected step by step until it fits the width.
            int computedStringLength = maxTextWidth * labelTextLength / labelWidth;
            labelWidth = fm.charsWidth(buffer, 0, computedStringLength);
            // Either small enough (true) or too large (false)
            boolean small = labelWidth <= maxTextWidth;
            int k = computedStringLength;
            while (true) {
              if (small) {
                labelTextLength = k;
                ++k;
              } else {
                --k;
              }
              if (k < 0 || k >= labelTotalTextLength) {
                break;
              }
              boolean oldSmall = small;
              labelWidth = fm.charsWidth(buffer, 0, k);
              small = labelWidth <= maxTextWidth;
              if (small != oldSmall) {
                if (small) {
                  labelTextLength = k;
                }
                break;
              }
            }
            totalWidth += fm.charsWidth(buffer, 0, labelTextLength);
            // Append ellipsis.
            if (labelTextLength < labelTotalTextLength) {
              System.arraycopy(ELLIPSIS, 0, buffer, labelTextLength, ellipsisLength);
              labelTextLength += ellipsisLength;
              totalWidth += ellipsisWidth;
            }
          } // Ellipsis too large, just show that.
          else {
            labelTextLength = ellipsisLength;
            System.arraycopy(ELLIPSIS, 0, buffer, 0, labelTextLength);
          }
        } // Text fits fine
        else {
          totalWidth += labelWidth;
        }

        labelHeight = fm.getHeight();
      }
      int iX = x;
      switch (hAlign) {
        default:
        case SwingConstants.LEFT: {
          break;
        }
        case SwingConstants.CENTER: { // Center the free space
          iX += (w - totalWidth) / 2;
          break;
        }
        case SwingConstants.RIGHT: { // Put all free space on the left
          iX += w - totalWidth;
        }
      }

      if (icon != null) {
        if (iX < 0)
          iX = 0;
        icon.paintIcon(c, g, iX, y + (h - imageHeight) / 2);
      }

      if (labelTotalTextLength > 0) {
        int tX = iX;
        if (icon != null)
          tX += imageWidth + gap;
        int tY = y + (h - labelHeight) / 2 + fm.getAscent();
        g.drawChars(buffer, 0, labelTextLength, tX, tY);
        if (underlined && labelWidth > 0) {
          int lineY = tY + fm.getDescent() - SEPARATOR;
          g.drawLine(tX, lineY, tX + labelWidth, lineY);
        }
      }
    } finally {
      inUse = false;
      g.setClip(clipping);
    }
  }

  // Constants
  private static final char[] ELLIPSIS = {'.', '.', '.'};
  private final static int SEPARATOR = 1;
  // Per-thread instances. (Thread=Key -> TextLayoutHelper/Value)
  private static final HashMap threadCache = new HashMap(8);
  // Synchronization lock
  private static final Object lock = new Object();
  // Buffer to store the string to paint to. This array is reused to avoid stressing the garbage
  // collector.
  private char[] buffer = null;
  // Whether the instance is painting right now. Used to detect reentrant or concurrent use.
  private boolean inUse = false;
}
