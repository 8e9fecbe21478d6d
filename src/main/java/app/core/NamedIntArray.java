/*
 * Pairs a name with a non-empty int array; the array reference is stored and returned as given,
 * without copying.
 */
package app.core;

public class NamedIntArray {

    private final String name;
    private final int [] values;

    public NamedIntArray(String name, int [] values) {
        // Only checked when assertions are enabled; the failure message is the offending length.
        assert values.length > 0 : values.length;
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return this.name;
    }

    public int [] getValues() {
        return this.values;
    }
}
