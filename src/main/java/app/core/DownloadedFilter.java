/*
 * Range filter that accepts only the value 1 and rejects every other value.
 */
package app.core;

class DownloadedFilter implements RangeFilter
{
	final HeaderOptionsPanel owner;

	DownloadedFilter( HeaderOptionsPanel owner )
	{
		this.owner = owner;
	}

	public boolean accept( int value )
	{
		return value == 1;
	}
}
