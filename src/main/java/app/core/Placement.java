/*
 * Public mutable record of a component with its origin and span on two axes.
 */
package app.core;

import java.awt.Component;

public final class Placement {
    public Component component;
    public int originX;
    public int originY;
    public int spanX;
    public int spanY;
}
