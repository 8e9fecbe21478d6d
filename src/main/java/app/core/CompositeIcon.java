/*
 * Draws several icons as one, laid out side by side or stacked, with a fixed pixel gap between
 * neighbours. The width and height methods compute the combined bounds for the current mode.
 * paintIcon walks the icons in insertion order and moves the origin past each icon by its size
 * plus the gap, so the painted extent matches the reported size.
 */
package app.core;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.Icon;

public  class  CompositeIcon
 implements  Icon, UiConstants
{
  // Mode 1 stacks the icons vertically, mode 0 places them side by side.
  private    int mode = 0;
  /**
   * Pixels placed between adjacent icons, never before the first icon or after the last.
   */
  private    int gap = 1;
  /**
   * Icons in painting order; the constructor adds i1 first, then i2.
   */
  private final ArrayList icons =
 new ArrayList( 4 );

  public  CompositeIcon(
     Icon i1,
     Icon i2 )
    {
     icons.add( i1 );
     icons.add( i2 );
  }

  //----------------------------------------------------------------------------

  public  int  getIconWidth()
    {
     ArrayList icons = this.icons;
     int result = 0;

    // Stacked, the width is that of the widest icon. Side by side, it is the sum of the widths
    // plus one gap per boundary, e.g. widths 16 and 8 with gap 1 give 25.
    if( mode == 1 )
      {
       for( int idx = icons.size() - 1;
            idx >= 0;
            idx-- )
        {
         int iconWidth =
           ( ( Icon )icons.get( idx ) ).getIconWidth();

         if( result < iconWidth )
           result = iconWidth;
      }
    }
    else {
      assert mode == 0: mode;

      for( int idx = icons.size() - 1;
           idx >= 0;
           idx-- )
        {
         result +=
           ( ( Icon )icons.get( idx ) ).getIconWidth();
         // Every icon except index 0 adds a gap, so n icons get n-1 gaps.
         if( idx > 0 )
           result += gap;
      }
    }

     return(  result );
  }

  //----------------------------------------------------------------------------

  public  int  getIconHeight()
    {
     ArrayList icons = this.icons;
     int result = 0;

     // Stacked, the heights add up with gaps (16 and 16 give 33); side by side, the tallest icon
     // sets the height.
     if( mode == 1 )
      {
       for( int idx = icons.size() - 1;
            idx >= 0;
            idx-- )
        {
         result +=
            ( ( Icon )icons.get( idx ) ).getIconHeight();
         if( idx > 0 )
           result += gap;
      }
    }
    else {
      assert mode == 0: mode;

      for( int idx = icons.size() - 1;
           idx >= 0;
           idx-- )
        {
          int iconHeight =
            ( ( Icon )icons.get( idx ) ).getIconHeight();

         if( result < iconHeight )
             result = iconHeight;
      }
    }

     return(  result );
  }

  //----------------------------------------------------------------------------

  public  void  paintIcon(
     Component c,
     Graphics g,
     int x,
     int y )
    {
     ArrayList icons = this.icons;
     int size = icons.size();

     for( int idx = 0;
          idx < size;
          idx++ )
      {
       Icon icon = ( Icon )icons.get( idx );

       // The icon is painted at the current origin before the origin moves on along the layout
       // axis.
       icon.paintIcon( c, g, x, y );
       if( mode == 1 )
         y += gap + icon.getIconHeight();
       else {
         assert mode == 0: mode;

         x += gap + icon.getIconWidth();
      }
    }
  }

//- CompositeIcon
}
