package app.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that start with the prefix, optionally ignoring case.
 */
public class PrefixFilter implements FilenameFilter
{
    private final String prefix;
    private final boolean ignoreCase;

    public PrefixFilter(String prefix, boolean ignoreCase)
    {
        this.prefix = prefix;
        this.ignoreCase = ignoreCase;
    }

    // Matches names that start with the configured text.
    public boolean accept(File dir, String name)
    {
        // A name shorter than the prefix cannot start with it.
        if (name.length() < this.prefix.length())
            return false;
        return name.regionMatches(this.ignoreCase, 0, this.prefix, 0, this.prefix.length());
    }
}
