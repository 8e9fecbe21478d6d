package app.core;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Empty icon of a fixed size, which keeps the place of an icon. */
public class FixedSizeIcon implements Icon {

   private final int width;

   private final int height;

   public FixedSizeIcon(int width, int height) {
      this.width  = width;
      this.height = height;
   }

   /** Paints nothing. */
   public void paintIcon(Component c, Graphics g, int x, int y) {
   }

   public int getIconWidth() {
      return width;
   }

   public int getIconHeight() {
      return height;
   }
}
