/*
 * Keeps ArticleStatus entries in an array sorted by their integer key, with count and items held
 * by the parent list. addIfAbsent reads a negative indexOf result as an encoded insertion point,
 * and insertAt shifts the tail to keep the order. collectByKey finds one entry with a key and
 * widens to the whole run of equal keys. compare defines the ordering, with nulls first.
 */
package app.core;

import java.util.ArrayList;
import java.util.Comparator;

public class SortedList extends SortedItemList implements Comparator
{
    private final java.util.HashMap lookup = new java.util.HashMap(16);

    public SortedList(int capacity)
    {
        super(capacity);
    }

    /**
     * A negative index encodes the insertion point: -3 decodes to position 2.
     */
    public boolean addIfAbsent(ArticleStatus s)
    {
        final int index = indexOf(s);
        if (index < 0)
        {
            insertAt(-(index + 1), s);
            return true;
        }
        return false;
    }

    private void insertAt(final int index, final ArticleStatus s)
    {
        // Shifts the tail one slot right: with count 5, inserting at 2 moves entries 2-4 to 3-5.
        assert index >= 0 && index <= count : index;
        ensureCapacity(count+1);
        if (index < count)
            System.arraycopy(items, index, items, index+1, count-index);
        items[index] = s;
        count++;
    }

    /**
     * Clears out, then steps outward from the found entry while neighbours share the key; returns
     * that entry's index, or a negative value leaving out empty.
     */
    public int collectByKey(final int key, final ArrayList out)
    {
        out.clear();
        final int index = indexOfKey(key);
        if (index >= 0)
        {
            final ArticleStatus[] items = this.items;
            int first = index;
            for (; first > 0; first--)
            {
                if (items[first-1].key != key)
                    break;
            }
            assert first >= 0 && items[first].key == key : first;

            int last = this.count-1;
            int curr = index;
            for (; curr < last; curr++)
            {
                if (items[curr+1].key != key)
                    break;
            }
            last = curr;
            assert last <= this.count-1 && items[last].key == key : last;

            for (int i = first; i <= last; i++)
                out.add(items[i]);
        }
        return index;
    }

    public void ensureCapacity(final int size)
    {
        final int currSize = items.length;
        if (size > currSize)
        {
            // Grows to about one and a half times plus one: 10 becomes 16, 0 becomes 1, and a
            // larger request wins.
            int newSize = ((currSize << 1) + currSize) >> 1;
            newSize += 1;
            if (newSize < size)
                newSize = size;
            ArticleStatus[] temp = items;
            items = new ArticleStatus[newSize];
            System.arraycopy(temp, 0, items, 0, count);
        }
    }

    /**
     * Nulls sort before everything; keys are compared directly rather than subtracted, so extreme
     * values cannot overflow, and equal keys compare as 0.
     */
    public int compare(Object a, Object b)
    {
        if (a == null)
            return (b == null)? 0: -1;
        if (b == null)
            return 1;
        final int aKey = ((ArticleStatus)a).key;
        final int bKey = ((ArticleStatus)b).key;
        if (aKey == bKey)
            return 0;
        return (aKey < bKey)? -1: 1;
    }
}
