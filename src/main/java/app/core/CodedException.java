/*
 * Checked exception that carries an integer code and uses that code's binary digits as its
 * message.
 */
package app.core;

public class CodedException extends Exception
{
	protected final int code;

	public CodedException()
	{
		this(0);
	}

	public CodedException(int code)
	{
		super(Integer.toBinaryString(code));
		this.code=code;
	}
}
