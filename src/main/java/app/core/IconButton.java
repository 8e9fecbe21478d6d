/*
 * Lightweight button that paints one of three icons centred in its bounds and sizes itself to the
 * normal icon. Listeners added in the constructor track hover and press state in the
 * package-visible hovered and pressed fields. fireActionPerformed sends an ActionEvent carrying
 * the configured command to each registered listener. Each icon setter repaints only when the icon
 * actually changes.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JComponent;

public class IconButton
extends JComponent
{
    /**
     * Created on the first addActionListener call. While it is null, fireActionPerformed does
     * nothing.
     */
    private LinkedList actionListeners = null;
    private String actionCommand = null;
    /**
     * Package-visible so the mouse listeners can set these flags; paint reads them to pick the
     * icon.
     */
    boolean hovered = false;
    boolean pressed = false;
    private Icon icon = null;
    private Icon pressedIcon = null;
    private Icon rolloverIcon = null;
    
    public IconButton (final Icon icon)
    {
        super();
        setIcon (icon);
        addMouseMotionListener (new PanelMouseMotionListener (this));
        addMouseListener (new ButtonMouseListener (this));
        addHierarchyListener (new HierarchyRefreshListener (this));
    }
    
    public IconButton() {
        this (null);
    }
    
    public void setIcon (final Icon icon) {
        if (this.icon != icon) {
            this.icon = icon;
            this.repaint();
        }
    }
    
    public Icon getIcon() {
        return this.icon;
    }
    
    public Icon getRolloverIcon() {
        return this.rolloverIcon;
    }
    
    public void setRolloverIcon (final Icon rolloverIcon) {
        if (this.rolloverIcon != rolloverIcon) {
            this.rolloverIcon = rolloverIcon;
            this.repaint();
        }
    }
    
    public Icon getPressedIcon() {
        return this.pressedIcon;
    }
    
    public void setPressedIcon (final Icon pressedIcon) {
        if (this.pressedIcon != pressedIcon) {
            this.pressedIcon = pressedIcon;
            this.repaint();
        }
    }
    
    public void setActionCommand (final String ac) {
        this.actionCommand = ac;
    }
    
    /**
     * With no normal icon the preferred size is 0 by 0, and paint returns early at that size.
     */
    public Dimension getPreferredSize()
    {
        final Icon icon = getIcon();
        if (icon != null) {
            return new Dimension (icon.getIconWidth(), icon.getIconHeight());
        }
        return new Dimension (0, 0);
    }
    
    public synchronized void addActionListener (final ActionListener al)
    {
        if (this.actionListeners == null) {
            this.actionListeners = new LinkedList();
        }
        this.actionListeners.add (al);
    }
    
    /**
     * Listeners run in registration order while the button's lock is held. A listener must not
     * call addActionListener during dispatch, because adding to the list while it is iterated
     * throws ConcurrentModificationException.
     */
    final synchronized void fireActionPerformed()
    {
        if (this.actionListeners != null)
        {
            final ActionEvent ae =
                new ActionEvent (
                        this,
                        ActionEvent.ACTION_PERFORMED,
                        this.actionCommand);
            for (ActionListener l : (LinkedList<ActionListener>) this.actionListeners) {
                l.actionPerformed (ae);
            }
        }
    }
    
    public void paint (final Graphics g)
    {
        // compute the size
        final int w = getWidth();
        final int h = getHeight();
        if (w == 0 || h == 0) return;
        Icon cons = null;
        // The pressed icon shows only while hovered and pressed, and the rollover icon shows while
        // hovered. Any null choice falls back to the normal icon, so pressing and then dragging
        // off shows the normal icon.
        if (this.hovered)
        {
            if (this.pressed) cons = getPressedIcon();
            if (cons == null) cons = getRolloverIcon();
        }
        if (cons == null) cons = getIcon();
        if (cons != null)
        {
            final int ow = cons.getIconWidth();
            final int oh = cons.getIconHeight();
            // Centres the icon. For example, a 16-pixel icon in a 24-pixel-wide button is drawn at
            // x 4, and a wider icon gets a negative offset and is cropped evenly on both sides.
            final int x = (w-ow)/2;
            final int y = (h-oh)/2;
            cons.paintIcon (this, g, x, y);
        }
    }
    
    /**
     * Takes component-relative coordinates and repaints only when the hover state flips, so motion
     * that stays inside the button causes no repaints.
     */
    protected void updateHover (final int x, final int y)
    {
        final boolean h = contains (x, y);
        if (this.hovered != h) {
            this.hovered = h;
            this.repaint();
        }
    }
}
