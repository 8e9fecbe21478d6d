/*
 * Chooses a grid cell's text color: a row whose FilterItem is disabled and whose first flag is
 * clear gets the look-and-feel inactive text-field color; every other row keeps the color passed
 * in.
 */
package app.core;

import java.awt.Color;

import javax.swing.UIManager;

public class InactiveForegroundStyler extends ColorAdjuster {
  private final Color inactiveForeground =
    UIManager.getColor("TextField.inactiveForeground");

  public InactiveForegroundStyler(AppContext context) {
    super(context);
  }

  @Override
  public Color getForeground(GridTable table,
                             FlaggedValue row,
                             int column,
                             Color provided) {
    // Every row's extra object must be a FilterItem, or the cast throws.
    FilterItem item = (FilterItem) row.getExtra();
    if (!item.isEnabled() &&
        !row.isFlagOne()) {
      return inactiveForeground;
    } else {
      return provided;
    }
  }
}
