/*
 * Base class for cancellable background stream work. execute sets the volatile flag, and worker
 * code polls closeIfCancelled to close and drop the stream. Errors are posted to the event thread
 * with their message unless the task was cancelled.
 */
package app.core;

import java.awt.EventQueue;
import java.io.InputStream;

public abstract class StreamTask implements BackgroundTask
{
	protected final SearchTab source;
	protected final String name;
	protected final int size;
	protected volatile boolean cancelled = false;
	protected volatile InputStream stream = null;

	public StreamTask(SearchTab source, String name, int size)
	{
		this.source=source;
		this.name=name;
		this.size=size;
	}

	protected void reportError(Exception e)
	{
		if(cancelled) return;
		final String message = e.getMessage();
		EventQueue.invokeLater(new DeferredCall(this, message));
	}

	protected boolean closeIfCancelled()
	{
		if(cancelled)
		{
			if(stream!=null)
			{
				// The stream reference is cleared after closing, so later polls skip closing it.
				FileUtils.closeQuietly(stream);
				stream=null;
			}
			return true;
		}
		return false;
	}

	public void execute()
	{
		if(!cancelled) cancelled=true;
	}
}
