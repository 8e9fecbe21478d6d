/*
 * Reads a file line by line on whatever thread runs it and keeps each line the filter matches in
 * the list supplied by the caller. When the file ends, it hands that list to the callback through
 * SystemUtils.postResult. Any failure, including interruption, goes instead to
 * SystemUtils.postError, so the callback gets either a result or an error from a single run. The
 * same ByteSegment is passed to every readInto call, and a matching line is stored as its toString
 * result rather than as the segment itself.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileLineReader implements Runnable, Displayable {

    protected final File file;
    protected final BytePatternMatcher lineFilter;
    protected final List lines;
    /**
     * Receives either the filled list or the error.
     */
    protected final ResultCallback callback;

    public FileLineReader(
        File file, BytePatternMatcher lineFilter,
        ResultCallback callback, List lines) {
        this.file = file;
        this.lineFilter = lineFilter;
        this.callback = callback;
        this.lines = lines;
    }

    protected void reportError(Throwable t) {
        SystemUtils.postError(callback, t);
    }

    public void run() {
        // An interrupt that is already pending ends the run before the file is opened, and neither
        // the result nor the error callback is made.
        if (Thread.interrupted())
            return;

        BufferedLineReader reader = null;

        try {
            reader = new BufferedLineReader();

            InputStream in = new FileInputStream(file);
            reader.setInput(in);

            // One reusable segment for every line.
            final ByteSegment view = new ByteSegment(256);

            int lineCount = 0;
            // Matches are appended to the caller's list, so any lines it already held stay ahead
            // of them.
            final List out = lines;
            final BytePatternMatcher m = lineFilter;

            while (reader.readInto(view) != -1) {
                lineCount++;

                if ((lineCount & 0x7F) == 0) {
                    // Cancellation reaches the callback as an error, through the catch below.
                    if (Thread.interrupted())
                        throw new CancelledException("Interrupted");
                }

                if (m.matches(view)) {
                    out.add(view.toString());
                }
            }

            // Reached only when readInto returns -1 for end of input.
            SystemUtils.postResult(callback, out);
        } catch (CancelledException e) {
            reportError(e);
            return;
        } catch (IOException e) {
            reportError(e);
            return;
        } catch (Throwable t) {
            reportError(t);
            return;
        } finally {
            // Runs on every path, including the early returns in the catch blocks.
            FileUtils.closeQuietly(reader);
        }
    }
}
