/*
 * Holds three public mutable int counters and has no logic.
 */
package app.core;

public final class Counts {

    public int first;
    public int second;
    public int third;
}
