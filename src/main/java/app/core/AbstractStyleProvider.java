package app.core;

import java.awt.Color;
import java.awt.Font;
import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A convenience base class defining default implementations of 
 * {@link StyleResolver} methods.
 *
 * @see javax.swing.event.ChangeListener
 */
public abstract class AbstractStyleProvider implements StyleResolver {

    // Listener list
    private CopyOnWriteListenerList listeners = null;
    /**
     * Created on the first fire and then reused for every notification, because the event carries
     * nothing but its source.
     */
    private ChangeEvent changeEvent = null;

    /**
     * Notifies all registered listeners that the style provider has changed.
     *
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void fireStateChanged() {
        // Null until the first addChangeListener, so firing before any listener is added does
        // nothing.
        if (listeners == null)
            return;
        EventListener[] list = listeners.getListeners();
        if (list == null)
            return;
        if (changeEvent == null)
            changeEvent = new ChangeEvent(this);
        // Listeners are called from the last registered to the first, the usual Swing order, and
        // all of them receive the same event object.
        for (int i = list.length - 1; i >= 0 ; i--) 
            ((ChangeListener)list[i]).stateChanged(changeEvent);
    }

    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the font height of the specified
     * table.</p>
     *
     * @see java.awt.FontMetrics#getHeight()
     */
    public int getStyleFlags(GridTable table) {
        // Returns the pixel height of the table's current font, so the value follows any font
        // change on the table.
        return table.getFontMetrics(table.getFont()).getHeight();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the specified font.<br>
     * <b>Note:</b> the values of {@code table}, {@code cell}, and
     * {@code value} parameters are not evaluated.</p>
     *
     * @see java.awt.Font
     */
    public Font getFont(GridTable table, FlaggedValue cell, int value, 
        Font font) {
        return font;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the specified color.<br>
     * <b>Note:</b> the values of {@code table}, {@code cell}, and
     * {@code value} parameters are not evaluated.</p>
     */
    public Color getForeground(GridTable table, FlaggedValue cell, int value, 
        Color defaultColor) {
        return defaultColor;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the specified color.<br>
     * <b>Note:</b> the values of {@code table}, {@code cell}, and
     * {@code value} parameters are not evaluated.</p>
     */
    public Color getBackground(GridTable table, FlaggedValue cell, int value, 
        Color defaultColor) {
        return defaultColor;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns {@code null}.</p>
     */
    public Object getValue(GridTable table, FlaggedValue cell, int type, int pass) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void addChangeListener(ChangeListener listener) {
        // The list is created on the first add. Until then, removeChangeListener does nothing and
        // fireStateChanged returns at once.
        if (listeners == null)
            listeners = new CopyOnWriteListenerList();
        listeners.addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeChangeListener(ChangeListener listener) {
        if (listeners != null)
            listeners.removeListener(listener);
    }

}
