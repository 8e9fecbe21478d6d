/*
 * RangeFilter that accepts exactly the values 1 and 2 and rejects all others.
 */
package app.core;

public class TwoValueFilter implements RangeFilter {

    /**
     * Permits values 1 and 2.
     */
    public boolean accept(int value) {
        return value == 1 || value == 2;
    }
}
