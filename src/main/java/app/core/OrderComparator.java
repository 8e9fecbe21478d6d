/*
 * Sorts ArticleStatus objects in ascending getPriority order; any other type fails the cast.
 */
package app.core;

import java.util.Comparator;

public class OrderComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		int order1 = ((ArticleStatus) o1).getPriority();
		int order2 = ((ArticleStatus) o2).getPriority();
		return (order1 < order2 ? -1 : (order1 > order2 ? 1 : 0));
	}

}
