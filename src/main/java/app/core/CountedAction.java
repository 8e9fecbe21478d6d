package app.core;

public class CountedAction extends DownloadTask
{
	private final long count;

	public CountedAction(DownloadItem file, NewsServer ss, Newsgroup group, long count)
	{
		super(file, ss, group);
		this.count=count;
	}

	public void start(NntpConnection connection)
	{
		start(connection, count);
	}

	public void finish(NntpConnection connection)
	{
		finish(connection, count);
	}

	protected int getSlots()
	{
		return 1;
	}
}
