/*
 * Exposes a settable pixel array and index, indexed labels, an owning GridTable and a title.
 */
package app.core;

public interface ImageSourceInfo {

   public int[] getPixels ();

   public void setPixels (int[] pixels);

   public String getLabel (int index);

   public GridTable getOwner ();

   public int getIndex ();

   public void setIndex (int index);

   public String getTitle ();
}
