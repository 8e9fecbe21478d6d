/*
 * Runnable that, when run, requests keyboard focus for the options link of the tab passed in at
 * construction.
 */
package app.core;

class OptionsFocusRequest implements Runnable
{
    OptionsFocusRequest(final SearchTab w) { window = w; }

    public void run()
    {
        final SearchTab w = window;
        w.optionsLink.requestFocus();
    }

    final SearchTab window;
}
