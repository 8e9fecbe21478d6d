/*
 * Orders ArticleStatus objects by ascending size in KB, with nulls first.
 */
package app.core;

import java.util.Comparator;

public class ResultComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
		if (obj1 == null)
			return (obj2 == null ? 0 : -1);
		else if (obj2 == null)
			return 1;
		int lnt = ((ArticleStatus)obj1).getSizeKb();
		int rnt = ((ArticleStatus)obj2).getSizeKb();
		// Compares rather than subtracts, so large sizes cannot overflow.
		if (lnt == rnt)
			return 0;
		else return (lnt < rnt ? -1 : 1);
	}
}
