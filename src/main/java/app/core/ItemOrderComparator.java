/*
 * Orders ArticleStatus items by their category's rating, lowest first, and sorts nulls before any
 * item. Non-null arguments must be ArticleStatus, or the cast throws ClassCastException.
 */
package app.core;

import java.util.Comparator;

public class ItemOrderComparator implements Comparator {

	public int compare(Object item1, Object item2) {
		if (item1 == null) {
			return (item2 == null) ? 0 : -1;
		}

		if (item2 == null) {
			return 1;
		}

		int ordinal1 = ((ArticleStatus) item1).getCategory().getRating();

		int ordinal2 = ((ArticleStatus) item2).getCategory().getRating();

		if (ordinal1 == ordinal2) {
			return 0;
		} else if (ordinal1 < ordinal2) {
			return -1;
		} else {
			return 1;
		}
	}
}
