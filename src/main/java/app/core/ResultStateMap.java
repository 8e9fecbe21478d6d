package app.core;

// maps result states to the case numbers used in switch statements
class ResultStateMap
{
	static final int[] ordinals=new int[ResultState.allValues().length];

	static
	{
		try
		{
			ordinals[ResultState.DONE.ordinal()]=1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			ordinals[ResultState.ERROR.ordinal()]=2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			ordinals[ResultState.CANCELED.ordinal()]=3;
		}
		catch(NoSuchFieldError e)
		{
		}
	}
}
