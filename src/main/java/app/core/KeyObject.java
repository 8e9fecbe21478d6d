/*
 * SequenceMatcher that also acts as a predicate, accepting any matcher that contains its sequence.
 */
package app.core;

public class KeyObject extends SequenceMatcher implements ItemPredicate
{

	public KeyObject()
	{
		super();
	}

	public KeyObject(int bitVectorSize)
	{
		super(bitVectorSize);
	}

	public boolean equals(Object o)
	{
		// Equality is inherited but limited to other KeyObjects.
		if(o==null || !(o instanceof KeyObject)) return false;
		else return super.equals(o);
	}

	public boolean test(SequenceMatcher e)
	{
		return e.containsSequence(this);
	}
}
