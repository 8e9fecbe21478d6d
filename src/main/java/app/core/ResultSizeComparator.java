/*
 * Orders NewsServer objects by ascending getIndex(). The return compares explicitly rather than
 * subtracting, so large index gaps cannot overflow.
 */
package app.core;

import java.util.Comparator;

class ResultSizeComparator implements Comparator {
    final TaskRunner owner;

    ResultSizeComparator(TaskRunner owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        int size1 = ((NewsServer) o1).getIndex();
        int size2 = ((NewsServer) o2).getIndex();
        return size1 < size2 ? -1 : (size1 > size2 ? 1 : 0);
    }
}
