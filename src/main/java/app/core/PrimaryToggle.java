/*
 * Exposes the search window's confirm-add-all-NZB preference as an on/off toggle, reading and
 * writing it directly.
 */
package app.core;

class PrimaryToggle implements Toggleable
{
    PrimaryToggle(final SearchTab w) { window = w; }

    public boolean isOn()
    {
        return window.prefs.isConfirmAddAllNzb();
    }

    public void setOn(final boolean state)
    {
        window.prefs.setConfirmAddAllNzb(state);
    }

    final SearchTab window;
}
