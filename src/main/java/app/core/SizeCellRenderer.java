package app.core;

/**
 * Draws an article's size as the lists show it, while the cell keeps the
 * article's status for sorting.
 */
public class SizeCellRenderer extends StringCellRenderer
{
  private final BundleLoader resources;

  public SizeCellRenderer( BundleLoader resources ) {
    this.resources = resources;
  }

  protected String toDisplayText( FlaggedValue row, Object value ) {
    return( resources.formatSize( ( ( ArticleStatus )value ).getProgress() ) );
  }
}
