/*
 * Once an operation finishes, with a result or an error alike, passes the stored code to the
 * owning panel's list model remove; setCode should come first, since the code starts at -1.
 */
package app.core;

public class SubscribeDoneCallback implements ResultCallback
{
    public SubscribeDoneCallback(GroupConfigPanel window)
    {
        this.owner = window;
        code = -1;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void onResult(Object output)
    {
        final IntList model = owner.listModel;
        model.remove(code);
    }

    public void onError(Throwable t)
    {
        final IntList model = owner.listModel;
        model.remove(code);
    }

    final GroupConfigPanel owner;
    private int code;
}
