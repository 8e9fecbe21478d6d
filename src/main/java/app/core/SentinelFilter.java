package app.core;

/** Accepts every value except the sentinel value. */
public class SentinelFilter implements RangeFilter {
    /** Returns false for the sentinel value -123456789. */
    public boolean accept(int s) { return s != -123456789; }
}
