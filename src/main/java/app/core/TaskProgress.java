/*
 * Holds one task's progress: a position, a numeric range, and display text that is formatted
 * lazily and cached. update clears the cached text only when the position changes, and getText
 * rebuilds it on the event-dispatch thread. Identity rests solely on the label, so equals,
 * hashCode and toString ignore the progress state.
 */
package app.core;

import java.awt.EventQueue;

public class TaskProgress implements Icons
{
    public TaskProgress(final BundleLoader localizer, final String text,
        final boolean enabled)
    {
        this.localizer = localizer;
        this.label = text;
        this.enabled = enabled;
    }

    /**
     * Text is cleared only on a position change, so repeated updates at one position keep the
     * cache, while the range is always overwritten.
     */
    public void update(int value, long min, long max)
    {
        if (position != value)
        {
            position = value;
            this.text = null;
        }
        start = min;
        end = max;
    }

    public int getPosition()
    {
        return position;
    }

    public long getCount()
    {
        // Inclusive count: 5 to 9 gives 5; a zero at either end or a reversed range gives 0.
        return ((start != 0) && (end != 0) && (start <= end))
            ? (end-start+1): 0;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

    public String getText()
    {
        // Must run on the event-dispatch thread, checked only when assertions are enabled.
        assert EventQueue.isDispatchThread(): Thread.currentThread();
        if (text == null)
            loadText();
        return text;
    }

    public String getLabel()
    {
        return label;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isUnset()
    {
        return (position == -1);
    }

    private void loadText()
    {
        // Any negative position, including the unset -1, shows "--"; otherwise the localizer
        // formats the number.
        text = (position >= 0)? localizer.formatNumber((long)position): "--";
    }

    /**
     * Returns to the unset state, so isUnset is true and the next getText yields "--".
     */
    public void reset()
    {
        position = -1;
        text = null;
        start = 0;
        end = 0;
    }

    public String toString()
    {
        return label;
    }

    /**
     * Two instances with the same label are equal whatever their position or range.
     */
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (!(o instanceof TaskProgress))
            return false;
        return (label.equals(((TaskProgress)o).label));
    }

    public int hashCode()
    {
        return (int)label.hashCode();
    }

    private boolean enabled = false;
    /**
     * -1 marks unset; volatile lets other threads see writes to these fields.
     */
    private volatile int position = -1;
    private volatile String text = null;
    private volatile long start = 0;
    private volatile long end = 0;

    private final BundleLoader localizer;
    private final String label;
}
