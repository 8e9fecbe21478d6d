package app.core;

public class ResultCallback2 implements ResultCallback
{
    public ResultCallback2(GroupConfigPanel window)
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
        final GroupListModel model = owner.listModel;
        model.markDone(code);
    }

    public void onError(Throwable t)
    {
        final GroupListModel model = owner.listModel;
        model.markDone(code);
    }

    final GroupConfigPanel owner;
    private int code;
}
