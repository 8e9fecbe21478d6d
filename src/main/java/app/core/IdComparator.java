/*
 * Orders FilterItem objects by ascending id.
 */
package app.core;

import java.util.Comparator;

class IdComparator implements Comparator {
    final ChangeSession owner;

    IdComparator(ChangeSession owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        int left = ((FilterItem) o1).getId();
        int right = ((FilterItem) o2).getId();
        // Explicit comparisons rather than subtracting the ids, which could overflow for ids of
        // opposite sign.
        if (left < right) {
            return -1;
        }
        if (left != right) {
            return 1;
        }
        return 0;
    }
}
