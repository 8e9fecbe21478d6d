/*
 * Copies an input stream to an output stream until end of input, then closes both. The copy goes
 * through one static buffer guarded by a class-wide lock.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    private StreamUtils() {}
    
    /**
     * Allocated on first use and kept. Because every copy shares it, copies run one at a time
     * under lock.
     */
    private static byte [] buffer = null;
    
    private static Object lock = new Object();
    
    public static void copyAndClose (
            final InputStream in,
            final OutputStream out)
    throws IOException
    {
        synchronized (StreamUtils.lock)
        {
            try {
                // copy the input to the output through the shared buffer
                if (buffer == null) {
                    buffer = new byte [1024];
                }
                int m;
                while ((m = in.read (buffer)) != -1) {
                    out.write (buffer, 0, m);
                }
            }
            finally {
                // Close failures are swallowed so the output is still closed when closing the
                // input fails. A read or write exception still propagates to the caller.
                try { in.close(); }
                catch (IOException x) {}
                try { out.close(); }
                catch (IOException x) {}
            }
        }
    }
}
