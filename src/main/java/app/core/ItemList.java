/*
 * Copy-on-write list whose writers lock on the instance and swap in a whole new array, while
 * readers take the volatile reference without locking. Because arrays are replaced and never
 * edited in place, an array obtained from getItems stays the same even as later adds and removes
 * happen. Empty is shown by null or a zero-length array, and removing the last element goes back
 * to null.
 */
package app.core;

/**
    An extremely light-weight substitute for {@link java.util.ArrayList},
    with notable absence of any support for fail-fast behaviour.
*/
public class ItemList
{
    /**
     * null means empty; readers such as getItems callers must allow for it.
     */
    protected volatile Object[] items = null;

    public void add(Object o)
    {
        addChecked(o, false);
    }

    /**
     * With checkAbsent true the element is skipped if an equal one (or another null, for null) is
     * already present; an empty list takes the first branch, where there is nothing to clash with.
     */
    public void addChecked(Object o, boolean checkAbsent)
    {
        synchronized (this)
        {
            if ((items == null) || (items.length == 0))
            {
                items = new Object[] { o };
                return;
            }

            if (checkAbsent)
            {
                if (o != null)
                {
                    for (int i = items.length-1; i >= 0; i--)
                    {
                        final Object currObj = items[i];
                        if (o.equals(currObj))
                            return;
                    }
                }
                else
                {
                    for (int i = items.length-1; i >= 0; i--)
                    {
                        if (items[i] == null)
                            return;
                    }
                }
            }
            // Each add copies into a new array one slot longer, which is what keeps arrays already
            // handed out unchanged.
            final Object[] newItems = new Object[items.length+1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[items.length] = o;
            items = newItems;
        }
    }

    /**
     * Removes only the last matching occurrence, using equals or, for null, identity; with no
     * match the array reference is left as it was.
     */
    public void remove(Object o)
    {
        synchronized (this)
        {
            if ((items == null) || (items.length == 0))
                return;

            int index = -1;
            if (o != null)
            {
                for (int i = items.length-1; i >= 0; i--)
                {
                    if (o.equals(items[i]))
                    {
                        index = i;
                        break;
                    }
                }
            }
            else
            {
                for (int i = items.length-1; i >= 0; i--)
                {
                    if (items[i] == null)
                    {
                        index = i;
                        break;
                    }
                }
            }

            if (index == -1)
                return;

            if (items.length == 1)
            {
                items = null;
            }
            else
            {
                // Example: removing index 2 of five copies elements 0-1, then 3-4, into a
                // four-slot array.
                final Object[] newItems = new Object[items.length-1];
                if (index == 0)
                    System.arraycopy(items, 1, newItems, 0, items.length-1);
                else
                {
                    System.arraycopy(items, 0, newItems, 0, index);
                    // When the match is the final element the prefix copy alone is enough.
                    if (index < items.length-1)
                    {
                        System.arraycopy(items, index+1, newItems, index,
                            items.length-index-1);
                    }
                }
                items = newItems;
            }
        }
    }

    /**
        Returns current array of items. The array is replaced rather than
        modified when items are added or removed.
    */
    public Object[] getItems()
    {
        // Returns null when the list is empty.
        return items;
    }

    public int size()
    {
        // Reading the field once means the null check and the length come from the same array even
        // if a writer swaps it in between.
        final Object[] items = this.items;
        return items != null ? items.length: 0;
    }
}
