package app.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Represents a small triangle icon pointing up or down, drawn with light
 * and dark edges.
 * 
 * @see javax.swing.table.JTableHeader
 */
public class SortIcon implements Icon {

    private int iconSize = 0;
    private boolean ascending = true;
    private final Color lightColor;
    private final Color darkColor;
   
    /**
     * Constructs a sort icon with the default color: the color of table 
     * header.
     */
    public SortIcon() {
        this(UIManager
            .getLookAndFeelDefaults()
            .getColor("TableHeader.background")
        );
    }

    /**
     * Constructs a sort icon with the specified color.
     * 
     * @param baseColor color of faces and edges.
     */
    public SortIcon(Color baseColor) {
        if (ColorUtil.distance(baseColor, Color.white) < 50) {
            // A very light color
            this.lightColor = ColorUtil.darken(baseColor, 0.75f);
            this.darkColor = ColorUtil.darken(baseColor, 0.35f);            
        } else if (ColorUtil.distance(baseColor, Color.black) < 50) {
            // A very dark color
            this.lightColor = ColorUtil.lighten(baseColor, 0.35f);            
            this.darkColor = ColorUtil.lighten(baseColor, 0.75f);            
        } else {
            // An average color
            this.lightColor = ColorUtil.lighten(baseColor, 0.35f);            
            this.darkColor = ColorUtil.darken(baseColor, 0.45f);
        }
    }
    
    /**
     * Sets whether the icon should display ascending trend.
     * 
     * @param ascending true if icon should paint itself upside.
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Sets the size of icon. The icon is square, therefore only one 
     * dimension need to be specified. This method does not impose a limit 
     * on icon size.
     *
     * @param size new icon size.
     */
    public void setIconSize(int size) {
        this.iconSize = size;
    }

    /**
     * Returns desired height of the icon.
     * 
     * @return preferred icon height.
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight() {
        return iconSize;
    }

    /**
     * Returns desired width of the icon.
     * 
     * @return preferred icon width.
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth() {
        return iconSize;
    }

    /**
     * Paints the icon at the specified location in the specified component,
     * using the specified graphics context.
     * 
     * @param c Component to which this icon is painted. 
     * @param g Graphics context in which painting is done.
     * @param x x coordinate of upper-left corner of the icon.
     * @param y y coordinate of upper-left corner of the icon.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color oldColor = g.getColor();
        int faceWidth = Math.max(4, iconSize / 2);
        int xPos = x + (iconSize - faceWidth) / 2;
        int yPos = y + (iconSize - faceWidth) / 2;
        if (ascending) {
            g.setColor(lightColor);
            g.drawLine(xPos + faceWidth / 2, yPos, 
                xPos + faceWidth, yPos + faceWidth);
            g.drawLine(xPos + faceWidth, yPos + faceWidth, 
                xPos, yPos + faceWidth);
            g.setColor(darkColor);
            g.drawLine(xPos, yPos + faceWidth, 
                xPos + faceWidth / 2, yPos);
        } else {
            g.setColor(lightColor);
            g.drawLine(xPos + faceWidth, yPos, 
                xPos + faceWidth / 2, yPos + faceWidth);
            g.setColor(darkColor);
            g.drawLine(xPos, yPos, 
                xPos + faceWidth, yPos);
            g.drawLine(xPos + faceWidth / 2, yPos + faceWidth, 
                xPos, yPos);
        }
        g.setColor(oldColor);
    }    

}
