package app.core;

public class PriorityAction extends DownloadTask
{
	private final ByteArray hint;

	public PriorityAction(DownloadItem file, NewsServer ss, ByteArray hint)
	{
		super(file, ss);
		this.hint=hint;
	}

	public void start(NntpConnection connection)
	{
		start(connection, hint);
	}

	public void finish(NntpConnection connection)
	{
		finish(connection, hint);
	}

	protected int getSlots()
	{
		return 2;
	}
}
