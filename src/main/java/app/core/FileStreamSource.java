package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * An input stream source based on a File.
 *
 */
class FileStreamSource implements StreamSource {

    private final File file;

    /**
     * Creates a new source for the specified file.
     *
     * @param file  the file to encapsulate
     */
    public FileStreamSource(File file) {
        this.file = file;
    }

    /**
     * Opens an InputStream on the file.
     *
     * @return  an input stream for the encapsulated file
     *
     * @throws  FileNotFoundException  for an unreadable file
     */
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(this.file);
    }

} // class FileStreamSource
