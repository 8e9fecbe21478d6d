package app.core;

//a user cancelled action
public class CancelledException extends DataException
{
	public CancelledException() {}
	public CancelledException( String msg ) {
		super(msg);
	}
}
