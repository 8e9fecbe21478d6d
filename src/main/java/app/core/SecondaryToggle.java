/*
 * Exposes the search window's confirm-add-NZB preference as an on/off toggle, reading and writing
 * it directly.
 */
package app.core;

class SecondaryToggle implements Toggleable
{
    SecondaryToggle(final SearchTab w) { window = w; }

    public boolean isOn()
    {
        return window.prefs.isConfirmAddNzb();
    }

    public void setOn(final boolean state)
    {
        window.prefs.setConfirmAddNzb(state);
    }

    final SearchTab window;
}
