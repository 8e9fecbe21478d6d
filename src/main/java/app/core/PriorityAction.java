/*
 * Download task whose send and receive both pass the hint byte array given at construction to the
 * base class, with order value 2.
 */
package app.core;

public class PriorityAction extends DownloadTask
{
	private final ByteArray hint;

	public PriorityAction(DownloadItem file, NewsServer ss, ByteArray hint)
	{
		super(file, ss);
		this.hint=hint;
	}

	public void send(NntpConnection connection)
	{
		sendWith(connection, hint);
	}

	public void receive(NntpConnection connection)
	{
		receiveWith(connection, hint);
	}

	protected int getOrder()
	{
		return 2;
	}
}
