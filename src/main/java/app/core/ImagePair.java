/*
 * Holds a primary and a secondary image in public final fields that the constructor sets once.
 */
package app.core;

import java.awt.Image;

class ImagePair {

  public final Image primaryImage;
  public final Image secondaryImage;

  public ImagePair(Image primaryImage, Image secondaryImage) {
    this.primaryImage = primaryImage;
    this.secondaryImage = secondaryImage;
  }
}
