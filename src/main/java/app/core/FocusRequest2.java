package app.core;

class FocusRequest2 implements Runnable
{
    FocusRequest2(final SearchTab w) { window = w; }

    public void run()
    {
        final SearchTab w = window;
        w.optionsLink.requestFocus();
    }

    final SearchTab window;
}
