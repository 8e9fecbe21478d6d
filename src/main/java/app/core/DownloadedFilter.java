package app.core;

class DownloadedFilter implements RangeFilter
{
	final SearchDialog owner;

	DownloadedFilter( SearchDialog owner )
	{
		this.owner = owner;
	}

	public boolean accept( int value )
	{
		return value == 1;
	}
}
