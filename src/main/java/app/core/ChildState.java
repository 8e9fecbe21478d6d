/*
 * Holds selection state for a header options panel: a server, a group within it, a range buffer
 * and a start/end pair. clear() resets every field back to what the constructor set.
 */
package app.core;

class ChildState
{
	private NewsServer value;
	private Newsgroup subValue;
	private final RangeMap buffer;
	private long start;
	private long end;

	final HeaderOptionsPanel owner;

	public ChildState( HeaderOptionsPanel owner )
	{
		this.owner = owner;
		value = null;
		subValue = null;
		buffer = new RangeMap( 0x10, 0 );
		start = 0;
		end = 0;
	}

	public NewsServer getValue()
	{
		return value;
	}

	public void setValue( NewsServer server )
	{
		this.value = server;
	}

	public Newsgroup getSubValue()
	{
		return subValue;
	}

	public void setSubValue( Newsgroup group )
	{
		this.subValue = group;
	}

	public RangeMap getBuffer()
	{
		return buffer;
	}

	public void setStart( long start )
	{
		this.start = start;
	}

	public long getEnd()
	{
		return end;
	}

	public void setEnd( long end )
	{
		this.end = end;
	}

	/**
	 * The final buffer is emptied in place rather than replaced, so callers still holding
	 * getBuffer() see the reset.
	 */
	public void clear()
	{
		value = null;
		subValue = null;
		start = 0;
		end = 0;
		buffer.clear();
	}
}
