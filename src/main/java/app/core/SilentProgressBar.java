/*
 * Progress bar whose layout requests, repaint requests and property-change notifications all do
 * nothing. Value changes therefore never trigger a redraw or notify bound-property listeners on
 * their own. The bar shows new state only when something else paints it, such as a repaint of the
 * enclosing container.
 */
package app.core;

import java.awt.Rectangle;

import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
    Progress bar that ignores revalidation, repaint requests and property
    change notifications.
*/
public class SilentProgressBar extends JProgressBar
{
    public SilentProgressBar()
    {
        super();
        // The font change made here also goes through the silenced firePropertyChange, so no font
        // notification is sent.
        setFont(UIManager.getLookAndFeelDefaults().getFont("ProgressBar.font"));
    }

    public SilentProgressBar(int minimum, int maximum)
    {
        super(minimum, maximum);
        setFont(UIManager.getLookAndFeelDefaults().getFont("ProgressBar.font"));
    }

    /**
     * Dropping these calls keeps size changes in the bar from spreading to its parent's layout.
     */
    public void invalidate() {}
    public void validate() {}
    public void revalidate() {}

    /**
     * Every repaint overload is empty, so the bar redraws only when its parent paints it.
     */
    public void repaint() {}
    public void repaint(long tm) {}
    public void repaint(int x, int y, int width, int height) {}
    public void repaint(Rectangle r) {}
    public void repaint(long tm, int x, int y, int width, int height) {}
    /**
     * PropertyChangeListeners added to the bar receive nothing, whatever the property or value
     * type.
     */
    protected void firePropertyChange(String propertyName, Object oldValue,
        Object newValue) {}
    public void firePropertyChange(String propertyName, byte oldValue,
        byte newValue) {}
    public void firePropertyChange(String propertyName, char oldValue,
        char newValue) {}
    public void firePropertyChange(String propertyName, short oldValue,
        short newValue) {}
    public void firePropertyChange(String propertyName, int oldValue,
        int newValue) {}
    public void firePropertyChange(String propertyName, long oldValue,
        long newValue) {}
    public void firePropertyChange(String propertyName, float oldValue,
        float newValue) {}
    public void firePropertyChange(String propertyName, double oldValue,
        double newValue) {}
    public void firePropertyChange(String propertyName, boolean oldValue,
        boolean newValue) {}
}
