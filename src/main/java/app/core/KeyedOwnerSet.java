/*
 * Supplies the comparator key for a PackageInfo: its level resolved against the owning table's
 * settings.
 */
package app.core;

class KeyedOwnerSet extends KeyComparator
{
    KeyedOwnerSet(final BinsearchTable table)
    {
        owner = table;
    }

    protected int keyOf(Object o)
    {
        return ((PackageInfo)o).resolveLevel(owner.settings);
    }

    final BinsearchTable owner;
}
