/*
 * Builds a fixed Swing list model of the font families that the local graphics environment offers
 * for a locale, then sorts them with the owner's ItemComparator. Logical names show text looked up
 * in the owner's bundle under "font_name." plus the name; other names show as they are.
 */
package app.core;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.AbstractListModel;

public class FontFamilyListModel extends AbstractListModel {

   final FontChooser owner;
   private final FontEntry[] fonts;

   public FontFamilyListModel(FontChooser owner, Locale locale) {
      this.owner = owner;
      String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(locale);
      fonts = new FontEntry[names.length];
      // Each slot is filled by its own index, so walking backwards gives the same array before
      // sorting.
      for (int i = names.length - 1; i >= 0; --i) {
         String logicalFontName = names[i];
         if (FontNames.isLogicalName(logicalFontName)) {
            String qualifiedName  = "font_name." + names[i];
            fonts[i] = new FontEntry(owner, logicalFontName, owner.bundle.lookup(qualifiedName));
         } else {
            fonts[i] = new FontEntry(owner, logicalFontName, logicalFontName);
         }
      }
      Arrays.sort(fonts, new ItemComparator(owner));
   }

   public int getSize ()  {
      return fonts.length;
   }

   public Object getElementAt (int index) {
      return fonts[index];
   }
}
