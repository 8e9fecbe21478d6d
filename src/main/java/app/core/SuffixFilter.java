/*
 * Accepts a file name when its last characters equal the suffix, optionally ignoring case; the
 * directory argument is not consulted.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given text.
 */
public class SuffixFilter implements FilenameFilter
{
    private final String suffix;
    private final boolean ignoreCase;

    public SuffixFilter(String suffix, boolean ignoreCase)
    {
        this.suffix = suffix;
        this.ignoreCase = ignoreCase;
    }

    public boolean accept(File dir, String name)
    {
        int offset = name.length() - this.suffix.length();
        // Names shorter than the suffix are rejected before any comparison.
        if (offset < 0)
            return false;
        return name.regionMatches(this.ignoreCase, offset, this.suffix, 0, this.suffix.length());
    }
}
