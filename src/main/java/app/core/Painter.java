/*
 * Callback for custom drawing: paint receives the calling component, its Graphics and the width
 * and height to fill.
 */
package app.core;

import java.awt.Component;
import java.awt.Graphics;

public interface Painter {

    void paint(Component caller, Graphics g, int width, int height);
}
