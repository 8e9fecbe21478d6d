package app.core;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.border.Border;

/** A generic lightweight <code>Container</code> with an optional border and
 * a painter for its background. */
public class BorderedContainer extends Container {
   private Border border = null;
   private Painter backgroundPainter = null;

   public BorderedContainer() { this(null); }

   public BorderedContainer(LayoutManager lm) {
      setLayout(lm);
   }

   public boolean isOpaque() { return true; }

   public void setBorder(Border border) { this.border = border; }

   /** Returns the border insets from the underlying border object. */
   public Insets getInsets() {
      return border != null ? border.getBorderInsets(this) : super.getInsets();
   }

   /** Returns the <code>Painter</code> for this container, creating it if needed.
    * @return  the <code>Painter</code> for this container.
    * @see app.core.Painter */
   public Painter getBackgroundPainter() {
      if (backgroundPainter == null) // LAZY LOADING
         backgroundPainter = new ColorFill(getBackground());
      return backgroundPainter;
   }

   /** Paints the background, the border and the embedded components.
    * @param g  the graphics context in use. */
   public void paint(Graphics g) {
      int width = getWidth(), height = getHeight();
      // NOTHING TO PAINT FOR AN EMPTY AREA
      if (width == 0 || height == 0) return;
      getBackgroundPainter().paint(this, g, width, height);
      // CALL onto the underlying border, if it exists
      if (border != null) border.paintBorder(this, g, 0, 0, width, height);
      super.paint(g);
   }
}
