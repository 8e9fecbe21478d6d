package app.core;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Icon that decorates another icon according to a padding. */
public class PaddedIcon implements Icon {

   /** The real icon. */
   private final Icon inner;

   /** Advised width. */
   private final int padWidth;

   /** Advised height. */
   private final int padHeight;

   /** Create a padded icon with specified padding. */
   public PaddedIcon(Icon inner, int width, int height) { 
      this.inner     = inner;
      this.padWidth  = width;
      this.padHeight = height;
   }

   /** Renderer method for Swing. */
   public void paintIcon(Component c, Graphics g, int x, int y) { 
      if(padWidth > 0) { 
         x += (padWidth - inner.getIconWidth())/2;
      }
      if(padHeight > 0) { 
         y += (padHeight - inner.getIconHeight())/2;
      }
      inner.paintIcon(c, g, x, y);
   }

   /** Returns the icon width to allot. */
   public int getIconWidth() { 
      return padWidth > 0 ? padWidth : inner.getIconWidth();
   }

   /** Returns the icon height to allot. */
   public int getIconHeight() { 
      return padHeight > 0 ? padHeight : inner.getIconHeight();
   }
}
