/*
 * Runnable that focuses the owner's focusTarget if set, otherwise asks the owner component's root
 * pane for its default focus.
 */
package app.core;

class FocusRequest implements Runnable
{
    final FocusOwner owner;

    FocusRequest(final FocusOwner owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        if (owner.focusTarget != null)
            owner.focusTarget.requestFocus();
        else
            owner.component.getRootPane().requestDefaultFocus();
    }
}
