/*
 * Lightens each pixel toward white by scaling its distance from 255 by strength while keeping
 * alpha; fade applies strength 0.45 to an image through a filtered producer.
 */
package app.core;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

public class GrayscaleFilter extends RGBImageFilter {

   private final float  strength;

   public GrayscaleFilter (float strength) {
      this.strength = strength;
   }

   public static Image fade (Image image) {
      GrayscaleFilter filter = new GrayscaleFilter (0.45f);
      ImageProducer source = new FilteredImageSource (image.getSource (), filter);
      return Toolkit.getDefaultToolkit ().createImage (source);
   }

   @Override
   public int filterRGB (int x, int y, int rgbColor) {
      int rgb = rgbColor & 0xFFFFFF;
      int r = (rgb >> 16) & 0xFF;
      int g = (rgb >>  8) & 0xFF;
      int b = (rgb >>  0) & 0xFF;
      // With strength 0.45, a channel of 55 becomes 255 - 0.45 * 200 = 165.
      r = (int) Math.min (255, 255 - strength * (255 - r));
      g = (int) Math.min (255, 255 - strength * (255 - g));
      b = (int) Math.min (255, 255 - strength * (255 - b));
      int pixelValue = rgbColor & 0xFF000000;
      pixelValue |= r << 16;
      pixelValue |= g << 8;
      pixelValue |= b << 0;
      return pixelValue;
   }
}
