package app.core;

public class DataException extends Exception
{
    /**
     * Creates a DataException.
     */
    public DataException()
    {
        super();
    }

    /**
     * Creates a DataException. <code>message</code> is the detail message.
     */
    public DataException(String message)
    {
        super(message);
    }
}
