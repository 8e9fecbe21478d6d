/*
 * Download task whose send and receive both hand the count fixed at construction to the base
 * class's count-taking variants.
 */
package app.core;

public class CountedAction extends DownloadTask
{
	private final long count;

	public CountedAction(DownloadItem file, NewsServer ss, Newsgroup group, long count)
	{
		super(file, ss, group);
		this.count=count;
	}

	public void send(NntpConnection connection)
	{
		sendAt(connection, count);
	}

	public void receive(NntpConnection connection)
	{
		receiveAt(connection, count);
	}

	protected int getOrder()
	{
		return 1;
	}
}
