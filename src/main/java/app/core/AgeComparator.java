/*
 * Orders PackageInfo objects by ascending TTL hours. Null sorts before any non-null object, and
 * two nulls compare equal.
 */
package app.core;

import java.util.Comparator;

class AgeComparator implements Comparator {
	final BinsearchTable owner;

	AgeComparator(BinsearchTable owner) {
		this.owner = owner;
	}

	public int compare(final Object o1, final Object o2) {
		if (o1 == null) {
			return o2 == null ? 0 : -1;
		} else if (o2 == null) {
			return 1;
		} else {
			final int ttl1 = ((PackageInfo)o1).getTtlHours();
			final int ttl2 = ((PackageInfo)o2).getTtlHours();
			if (ttl1 == ttl2) {
				return 0;
			} else {
				return ttl1 < ttl2 ? -1 : 1;
			}
		}
	}
}
