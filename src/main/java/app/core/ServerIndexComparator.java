/*
 * Sorts NewsServer objects by ascending index, comparing instead of subtracting, so indexes far
 * apart cannot overflow the result.
 */
package app.core;

import java.util.Comparator;

/**
 * Orders news servers by their index.
 */
class ServerIndexComparator implements Comparator {

	final TaskRunner owner;

	ServerIndexComparator(TaskRunner owner) {
		this.owner = owner;
	}

	public int compare(Object a, Object b) {
		int indexA = ((NewsServer) a).getIndex();
		int indexB = ((NewsServer) b).getIndex();
		return (indexA < indexB) ? -1 : ((indexA == indexB) ? 0 : 1);
	}
}
