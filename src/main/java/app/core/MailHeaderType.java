package app.core;

/**
 * The different headers we can select when searching for newsgroup posts.
 */
public class MailHeaderType
{

    public static final MailHeaderType SUBJECT =
        new MailHeaderType("Subject", 1);

    public static final MailHeaderType FROM =
        new MailHeaderType("From", 2);


    /** The mail header name. */
    private final String headerName;

    private final int code;


    private MailHeaderType(String name, int c)
    {
        headerName = name;
        code = c;
    }

    public String getHeaderName()
    {
        return headerName;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Finds an instance by comparing a name ignoring case.
     * @return a header type instance, or def if name is unknown.
     */
    public static MailHeaderType fromName(String name, MailHeaderType def)
    {
        if (SUBJECT.getHeaderName().equalsIgnoreCase(name))
        {
            return SUBJECT;
        }
        else if (FROM.getHeaderName().equalsIgnoreCase(name))
        {
            return FROM;
        }
        return def;
    }

}
