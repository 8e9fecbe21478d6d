/*
 * Accepts only entries for which isDirectory returns true.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

public class DirectoryOnlyFilter implements FileFilter {
    public boolean accept(File file) {
	return file.isDirectory();
    }
}
