/*
 * Supplies row backgrounds for a grid table, giving odd-numbered rows that are not flagged a
 * tinted color when the alternate-row preference is on and passing every other row's color through
 * unchanged. The tint is cached together with the color it came from.
 */
package app.core;

import java.awt.Color;

public class ColorAdjuster extends AbstractStyleProvider {
   private final AppContext settings;
   private final Settings2 prefs;
   private Color adjusted;
   private Color lastInput;

   public ColorAdjuster(AppContext settings) {
      this.adjusted = null;
      this.lastInput = null;
      this.settings = settings;
      this.prefs = settings.getFilterManager();
   }

   public Color getBackground(GridTable table, FlaggedValue row, int rowIndex, Color background) {
      if((rowIndex & 1) != 0 && !row.isFlagOne() && this.prefs.isAlternateRowBg()) {
         // Recompute only when nothing is cached yet or a different background arrives; otherwise
         // the earlier tint is reused.
         if(this.adjusted == null || !background.equals(this.lastInput)) {
            this.adjusted = ColorUtil.tint(background);
            this.lastInput = background;
         }

         return this.adjusted;
      } else {
         return background;
      }
   }
}
