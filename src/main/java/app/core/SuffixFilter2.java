package app.core;

import java.io.File;
import java.io.FilenameFilter;

public class SuffixFilter2 implements FilenameFilter
{
    private final String suffix;
    private final boolean ignoreCase;

    public SuffixFilter2(String suffix, boolean ignoreCase)
    {
        this.suffix = suffix;
        this.ignoreCase = ignoreCase;
    }

    // Matches names that start with the configured text.
    public boolean accept(File dir, String name)
    {
        if (name.length() < this.suffix.length())
            return false;
        return name.regionMatches(this.ignoreCase, 0, this.suffix, 0, this.suffix.length());
    }
}
