package app.core;

import java.util.Comparator;

/**
 * Orders servers by the flags icon they show: none, lock, several servers,
 * several servers with lock.
 */
class FlagComparator implements Comparator, Icons {

	final ServerListPanel owner;

	FlagComparator(ServerListPanel owner) {
		this.owner = owner;
	}

	private static int rank(Object icon) {
		if (icon == lockIcon)
			return 1;
		if (icon == multiServerIcon)
			return 2;
		if (icon == multiServerLockIcon)
			return 3;
		return 0;
	}

	public int compare(Object o1, Object o2) {
		int r1 = rank(((NewsServer) o1).getIcon());
		int r2 = rank(((NewsServer) o2).getIcon());
		return r1 == r2 ? 0 : (r1 < r2 ? -1 : 1);
	}
}
