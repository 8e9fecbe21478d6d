package app.core;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

public interface StyleResolver {
   /**
    * Returns a disjunctive combination of <tt>GridTable.XXX</tt> style
    * values.
    */
   public int getStyleFlags (GridTable grid);

   /**
    * Returns the font to be used when rendering a single
    * cell.
    * @param parm Grid, data value, column, default
    */
   public Font getFont (GridTable o, FlaggedValue v, int column, Font def);

   /**
    * Returns the text color to be used when rendering a single
    * cell.
    * @param parm Grid, data value, column, default
    */
   public Color getForeground (GridTable grid, FlaggedValue v, int column, Color def);

   /**
    * Returns the background color to be used when rendering a single
    * cell.
    * @param parm Grid, data value, column, default
    */
   public Color getBackground (GridTable grid, FlaggedValue v, int column, Color def);

   public Object getValue (GridTable grid, FlaggedValue v, int column, int styleFlags);

   public void addChangeListener (ChangeListener li);
   public void removeChangeListener (ChangeListener li);
}
