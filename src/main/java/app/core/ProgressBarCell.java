/*
 * Renders a numeric cell value as a progress bar that is no taller than the bar's preferred height
 * and is centered vertically in the cell.
 */
package app.core;

import java.awt.Graphics;

import javax.swing.JProgressBar;

public class ProgressBarCell extends ComponentRenderer {

  private int cachedHeight = -1;

  public ProgressBarCell() {
    super(new SilentProgressBar());
  }

  public ProgressBarCell(int min, int max) {
    super(new SilentProgressBar(min, max));
  }

  protected void configureComponent(GridTable table, FlaggedValue row, int rowIndex, GridColumn col, int colIndex, Object value) {
    int val = ((Number) value).intValue();
    getProgressBar().setValue(val);
  }

  public JProgressBar getProgressBar() {
    return (JProgressBar) getComponent();
  }

  public void paintCell(GridTable table, FlaggedValue row, int rowIndex, GridColumn col, int colIndex, Object value, Graphics g, int left, int top, int width, int height) {
    // The preferred height is read once and cached. For example, a cell height of 20 with a
    // preferred height of 14 gives th 14 and moves top down by 3.
    if (cachedHeight < 0) cachedHeight = getProgressBar().getPreferredSize().height;
    int th = Math.min(height, cachedHeight);
    top += (height - th) / 2;
    super.paintCell(table, row, rowIndex, col, colIndex, value, g, left, top, width, th);
  }

}
