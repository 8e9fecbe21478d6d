package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Output stream that writes each line to a logger.
 */
public class LoggingOutputStream extends OutputStream implements LineParser {

    private final Logger logger;
    private final Level level;
    private final Object lock = new Object();
    private boolean lineStartedCr = false;
    private final ByteArrayOutputStream buffer;

    public LoggingOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
        this.buffer = new ByteArrayOutputStream(256);
    }

    @Override
    public void write(int b) throws IOException {
        byte [] bytes = new byte[]{(byte) b};
        this.write(bytes);
    }

    /**
     * Buffers input until a line break (LF, CR or CR LF)
     * has been detected.
     */
    @Override
    public void write(byte [] bytes, int offset, int length) {

        synchronized (this.lock) {

            final int end = offset + length;

            while (--length >= 0) {

                byte b = bytes[offset++]; // advance start position
                if (b == '\n') {
                    this.lineStartedCr = false;
                    flushLine();
                } else if (b == '\r') {
                    if (this.lineStartedCr) {
                        // previous CR should have been 'naked'
                        flushLine();
                    } else {
                        // don't know so far what happens next
                        this.lineStartedCr = true;
                    }
                } else {
                    if (this.lineStartedCr) {
                        // previous CR was naked, so flush line
                        this.lineStartedCr = false;
                        flushLine();
                    }
                    this.buffer.write(b);
                }
            }
        }
    }

    /**
     * Transfers the buffered contents to the underlying
     * logger with fixed level and no caller information.
     */
    private void flushLine() {
        assert Thread.holdsLock(lock);
        if (buffer.size() == 0) {
            return;
        }
        try {
            final String line = new String(buffer.toByteArray());
            this.logger.logp(this.level, "", "", line);
        } finally {
            this.buffer.reset();
        }
    }
}
