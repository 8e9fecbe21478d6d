/*
 * Base for a list of ArticleStatus items in a fixed-capacity array, where searches assume the
 * items are in ascending key order and equal keys may repeat. Lookups binary-search by key; to
 * find a specific item, they also scan neighbors with the same key for that exact object. compact
 * drops items whose lock count is zero.
 */
package app.core;

public abstract class SortedItemList {
    protected ArticleStatus[] items;
    protected int count = 0;

    public SortedItemList(int capacity) {
        if (capacity < 0)
            throw new IndexOutOfBoundsException(Integer.toString(capacity));
        this.items = new ArticleStatus[capacity];
    }

    public int size() {
        return this.count;
    }

    public ArticleStatus get(int i) {
        if (i >= this.count || i < 0) {
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + this.count);
        }
        return this.items[i];
    }

    public final int indexOf(ArticleStatus item) {
        return indexOfItem(item, 0, this.count - 1);
    }

    /**
     * Finds item by identity: it binary-searches for the item's key between min and max, then
     * scans both ways across entries with the same key. If the key exists but the object does not,
     * it returns -(index + 1) for the matching position; if the key is absent, it returns the
     * insertion-point result.
     */
    protected final int indexOfItem(ArticleStatus item, int min, int max) {
        int index = binarySearchKey(item.key, min, max);
        if (index >= 0) {
            if (this.items[index] == item) {
                return index;
            }
            ArticleStatus[] a = this.items;
            int key = item.key;
            for (int i = index - 1; i >= min && a[i].key == key; i--) {
                if (a[i] == item) {
                    return i;
                }
            }
            for (int i = index + 1; i <= max && a[i].key == key; i++) {
                if (a[i] == item) {
                    return i;
                }
            }
            return -(index + 1);
        }
        return index;
    }

    protected final int indexOfKey(int key) {
        return binarySearchKey(key, 0, this.count - 1);
    }

    /**
     * Example with keys 3, 5, 5, 9 and key 6: mid 1 (5) moves min to 2, mid 2 (5) moves it to 3,
     * and mid 3 (9) moves max to 2, returning -4, which is insertion point 3. An empty list gives
     * -1.
     */
    protected final int binarySearchKey(int key, int min, int max) {
        if (this.count == 0)
            return -1;
        assert min >= 0 && max < this.count : (min + " " + max + " " + this.count);
        int mid, midVal;
        ArticleStatus[] a = this.items;
        while (min <= max) {
            mid = min + max >> 1;

            midVal = a[mid].key;

            if (midVal < key) {
                min = mid + 1;
                continue;
            }
            if (midVal > key) {
                max = mid - 1;
                continue;
            }
            return mid;
        }
        return -(min + 1);
    }

    /**
     * Keeps only the items with a positive lock count, in their order, in a new array of the same
     * capacity; returns early if none would be removed.
     */
    public void compact() {
        ArticleStatus[] a = this.items;
        boolean needCompact = false;
        for (int i = this.count - 1; i >= 0; i--) {
            if (a[i].getLockCount() == 0) {
                needCompact = true;
                break;
            }
        }
        if (!needCompact)
            return;
        ArticleStatus[] a2 = new ArticleStatus[a.length];
        int count2 = 0, count = this.count;
        for (int j = 0; j < count; j++) {
            ArticleStatus e = a[j];
            if (e.getLockCount() > 0)
                a2[count2++] = e;
        }
        this.items = a2;
        this.count = count2;
    }

    public void clear() {
        for (int i = this.count - 1; i >= 0; i--) {
            this.items[i] = null;
        }
        this.count = 0;
    }

    public ArticleStatus[] copyInto(ArticleStatus[] dst, int offset) {
        if (offset + this.count > dst.length) {
            throw new IndexOutOfBoundsException(offset + ", " + this.count + ", " + dst.length);
        }
        if (this.count > 0)
            System.arraycopy(this.items, 0, dst, offset, this.count);
        return dst;
    }
}
