package app.core;

class SecondaryToggle implements Toggleable
{
    SecondaryToggle(final SearchTab w) { window = w; }

    public boolean isOn()
    {
        return window.state.isSecondaryOn();
    }

    public void setOn(final boolean state)
    {
        window.state.setSecondaryOn(state);
    }

    final SearchTab window;
}
