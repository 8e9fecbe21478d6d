package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a process's output to its end and discards it, so that the
 * process does not block on a full pipe.
 */
class StreamDrainer implements Runnable {
    private final InputStream in;

    StreamDrainer(InputStream in) {
        this.in = in;
    }

    public void run() {
        final byte[] buf = new byte[1024];
        try {
            while (in.read(buf) >= 0) {
                // discard
            }
        } catch (IOException e) {
            // the process ended
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
