/*
 * A ResultCallback that also accepts an int value through setValue.
 */
package app.core;

public interface ValueSink extends ResultCallback {
    void setValue(int value);
}
