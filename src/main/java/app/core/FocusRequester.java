package app.core;

/**
 * Requests focus for the search bar.
 */
class FocusRequester implements Runnable
{

    /** Owning panel. */
    final BaseSearchPanel owner;


    FocusRequester(BaseSearchPanel owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.getSearchBar().getFocusTarget().requestFocus();
    }

}
