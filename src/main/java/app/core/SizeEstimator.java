package app.core;

public class SizeEstimator
{
	private final int defaultSize;
	private final int minSize;

	public SizeEstimator(int defaultSize, int minSize)
	{
		assert defaultSize>=minSize:defaultSize+" "+minSize;
		this.defaultSize=defaultSize;
		this.minSize=minSize;
	}

	public int getMinSize()
	{
		return minSize;
	}

	/**
	 calculate a size estimate, it will automatically increase
	 if the last estimate appeared to be too small.

	 @param nItems    the total number of items
	 @param nItemsRead the number of items read
	 @param msTaken	the time slice in ms necessary to read <code>nItemsRead</code> items
	 @return the next size estimate
	 */
	public int estimateSize(int nItems, int nItemsRead, long msTaken)
	{
		final int s;
		if(nItems==0||msTaken<=0)
		{
			s=defaultSize;
		}
		else
		{
			if(msTaken<2000)
			{
				s=Math.max(minSize, nItems<<1);
			}
			else
			{
				s=Math.max(minSize, (int)((((long)nItems)*5000L)/msTaken));
			}
		}
		return s;
	}
}
