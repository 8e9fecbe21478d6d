/*
 * Paints a solid line of a set thickness, centred across the component horizontally or vertically,
 * in the foreground colour. When shaded, it edges the line with a darker top or left pixel and a
 * brighter bottom or right pixel, both taken from the background colour. The size hints follow
 * from thickness, orientation and length. setThickness invalidates and then repaints, so both
 * layout and drawing pick up a change.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A component used to produce divider lines between different parts
 * of a window.
 * Draws the divider centered in the component, spanning its whole width or height.
 */
public class DividerComponent extends JComponent implements UiConstants
{
    /**
     * Constants for divider orientation.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = HORIZONTAL + 1;

    /**
     * The orientaion of the divider line.
     */
    protected int orientation;
    /**
     * Preferred extent along the divider; zero or less makes the preferred size a
     * thickness-by-thickness square.
     */
    protected int length;

    /**
     * When true and the thickness is at least two, paint edges the line with background-derived
     * shades.
     */
    protected boolean shaded;

    protected int thickness;

    public DividerComponent()
    {
        super();

        orientation = HORIZONTAL;
        length = 0;

        shaded = true;
        thickness = 2;
    }

    public void setShaded(final boolean shaded)
    {
        this.shaded = shaded;
    }

    public boolean isShaded()
    {
        return this.shaded;
    }

    /**
     * Sets the thickness of the divider line.
     *
     * @param ppo the line thickness in pixels.
     */
    public void setThickness(final int ppo)
    {
        if (thickness != ppo)
        {
            thickness = ppo;

            invalidate();

            repaint();
        }
    }

    /*** JComponent methods */

    public Dimension getPreferredSize()
    {
        if (length > 0)
        {
            switch (orientation)
            {
                case HORIZONTAL:
                    return new Dimension(length, thickness);
                case VERTICAL:
                    return new Dimension(thickness, length);
                default:
                    // Reached only with a positive length and an orientation other than the two
                    // constants.
                    throw new IllegalArgumentException("Invalid orientation: " + orientation);
            }
        }
        else
            return new Dimension(thickness, thickness);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(thickness, thickness);
    }

    public Dimension getMaximumSize()
    {
        // Lets layouts stretch the divider along either axis as far as they choose.
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    public void paint(final Graphics g)
    {
        final Dimension dims = getSize();

        if (dims.width == 0 || dims.height == 0 || thickness <= 0)
            return;

        g.setColor(getForeground());

        int first, last;

        switch (orientation)
        {
            case HORIZONTAL:
                // The start row centres the band; for height 10 and thickness 2 it is 4, so rows 4
                // and 5 are filled.
                first = (dims.height - thickness) / 2;

                // Here first counts the thickness down while last walks row by row from the start.
                for (last = first, first = thickness - 1; first >= 0; first--)
                    g.drawLine(0, last, dims.width, last++);

                if (thickness >= 2 && isShaded())
                {
                    // The shading overdraws the first and last rows of the band, so a thickness of
                    // 1 is left unshaded.
                    g.setColor(getBackground().darker());
                    first = (dims.height - thickness) / 2;
                    g.drawLine(0, first, dims.width, first);

                    g.setColor(getBackground().brighter());
                    first += thickness - 1;
                    g.drawLine(0, first, dims.width, first);
                }
                break;
            case VERTICAL:
                first = (dims.width - thickness) / 2;

                for (last = first, first = thickness - 1; first >= 0; first--)
                    g.drawLine(last, 0, last++, dims.height);

                if (thickness >= 2 && isShaded())
                {
                    g.setColor(getBackground().darker());
                    first = (dims.width - thickness) / 2;
                    g.drawLine(first, 0, first, dims.height);

                    g.setColor(getBackground().brighter());
                    first += thickness - 1;
                    g.drawLine(first, 0, first, dims.height);
                }
                break;
        }
    }
}
