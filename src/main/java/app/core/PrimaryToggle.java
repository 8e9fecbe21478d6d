package app.core;

class PrimaryToggle implements Toggleable
{
    PrimaryToggle(final SearchTab w) { window = w; }

    public boolean isOn()
    {
        return window.state.isPrimaryOn();
    }

    public void setOn(final boolean state)
    {
        window.state.setPrimaryOn(state);
    }

    final SearchTab window;
}
