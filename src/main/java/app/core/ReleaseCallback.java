/*
 * Removes the owning panel's history entry once a result or error arrives, using the handle from
 * setHandle, which is -1 until set.
 */
package app.core;

public class ReleaseCallback implements ResultCallback {

    final SearchResultsPanel owner;
    private int handle;

    public ReleaseCallback(SearchResultsPanel owner) {
        this.owner = owner;
        handle = -1;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    @Override
    public void onResult(Object result) {
        owner.history.remove(handle);
    }

    @Override
    public void onError(Throwable t) {
        owner.history.remove(handle);
    }
}
