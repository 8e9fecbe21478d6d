package app.core;

/** Uses the status of an ArticleStatus as the sort key. */
public class SortKeyExtractor extends KeyComparator {
	@Override
	protected int keyOf (Object source) {
		return ((ArticleStatus) source).getStatus ();
	}
}
