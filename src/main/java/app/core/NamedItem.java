/*
 * Immutable pair of a name and a time, tied to a FilterPanel, whose text form is just the name.
 */
package app.core;

public class NamedItem
{
	private final String name;
	private final long time;
	final FilterPanel owner;

	public NamedItem(FilterPanel owner, String name, long time)
	{
		this.owner = owner;
		this.name = name;
		this.time = time;
	}

	public long getTime()
	{
		return time;
	}

	public String toString()
	{
		return name;
	}
}
