/*
 * Orders Article objects by name with the bundle loader's collator, placing null before any
 * non-null value.
 */
package app.core;

import java.util.Comparator;

public class EncodingNameComparator implements Comparator {

    private final BundleLoader collator;

    public EncodingNameComparator(BundleLoader collator) {
        this.collator = collator;
    }

    public int compare(Object o1, Object o2) {
        if (o1 == null)
            return o2 == null ? 0 : -1;
        else if (o2 == null)
            return 1;
        return collator.getCollator().compare(((Article) o1).getName(), ((Article) o2).getName());
    }
}
