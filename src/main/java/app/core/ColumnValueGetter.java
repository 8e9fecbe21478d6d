/*
 * Gives KeyComparator an integer key per item, resolved from the table's current settings.
 */
package app.core;

class ColumnValueGetter extends KeyComparator {
  final NewsSearchTable model;

  ColumnValueGetter(NewsSearchTable model) {
    this.model = model;
  }

  @Override
  protected int keyOf(Object obj) {
    // Throws ClassCastException for anything other than an ArticleOverview.
    return ((ArticleOverview) obj).resolveIndex(model.settings);
  }
}
