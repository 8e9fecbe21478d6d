/*
 * Painter that fills the given width and height from the origin with one settable colour, painting
 * nothing when either size is zero.
 */
package app.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class ColorFill implements Painter
{
    private Color color;

    public ColorFill(Color color)
    {
        this.setColor(color);
    }

    public Color getColor()
    {
        return this.color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void paint(Component c, Graphics g, int width, int height)
    {
        if (width == 0 || height == 0)
            return;

        g.setColor(this.getColor());
        g.fillRect(0, 0, width, height);
    }
}
