/*
 * Writes text lines to an output stream, each ending in CR LF, with optional dot stuffing that
 * adds a period before lines starting with one. String lines are copied into a reusable byte
 * buffer, cut to 7-bit values and sent in one write. ByteArray lines are sent from their own
 * bytes. writeLines joins a batch in the buffer for one write and flush. The stream must be set by
 * the constructor or setOutput before any write.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class CrlfWriter implements Closeable, LineParser {

    protected OutputStream out = null;
    /**
     * Reusable scratch buffer that only grows, replaced when a line or batch does not fit.
     */
    protected byte[] buffer;
    private boolean dotStuffing;

    public CrlfWriter() {
        this(null, false);
    }

    public CrlfWriter(OutputStream out, boolean dotStuffing) {
        buffer = new byte[512];
        this.dotStuffing = dotStuffing;

        if (out != null) {
            setOutput(out);
        }
    }

    public void setOutput(OutputStream out) {
        this.out = out;
    }

    public void writeLine(String line, boolean flush) throws IOException {
        if (line == null) {
            return;
        }

        int length = line.length();
        byte[] buf = buffer;

        if (dotStuffing) {
            // With stuffing on, ".foo" goes out as "..foo" CR LF; a lone "." is not prefixed, as
            // at least two characters are needed.
            if (length >= 2 && line.charAt(0) == '.') {
                out.write('.');
            }
        }

        int bufferLen1 = length + 2;

        // Needs room for text plus CR LF: from 512 bytes, a 600-char line doubles to 1024, while a
        // 2000-char line needs 2002, above 1024, so 2002 is used.
        if (buf.length < bufferLen1) {
            int len2 = buf.length << 1;

            if (len2 < bufferLen1) {
                len2 = bufferLen1;
            }

            buf = new byte[len2];
            buffer = buf;
        }

        for (int i = 0; i < length; i++) {
            // Keeps only the low 7 bits of each char, so non-ASCII text is altered.
            buf[i] = (byte) (line.charAt(i) & 0x007F);
        }

        buf[length++] = 13;
        buf[length++] = 10;

        out.write(buf, 0, length);

        if (flush) {
            out.flush();
        }
    }

    public void writeLine(ByteArray line) {
        writeLine(line, true);
    }

    public void writeLine(ByteArray line, boolean flush) {
        try {
            if (line == null) {
                return;
            }

            if (dotStuffing) {
                if (line.length() >= 2 && line.byteAt(0) == '.') {
                    out.write('.');
                }
            }

            // CR LF is appended to the caller's ByteArray itself, so it keeps them after this
            // call.
            line.append((byte) 13);
            line.append((byte) 10);
            out.write(line.getBytes(), 0, line.length());

            if (flush) {
                out.flush();
            }
        } catch (Throwable t) {
            // Lets any failure, including an IOException, propagate unwrapped although this method
            // declares none.
            throw rethrow(t);
        }
    }

    public void writeLines(ByteArray[] lines, int offset, int count) throws IOException {
        if (lines != null && count != 0) {
            // est total size
            int bufferLen = 0;
            int bc = count;
            int bi = offset;

            // Sums each length plus two for CR LF so the whole batch fits before copying.
            while (--bc >= 0) {
                // CR LF
                bufferLen += (lines[bi++].length() + 2);
            }

            byte[] buf = buffer;

            if (buf.length < bufferLen) {
                buf = new byte[ByteCodec.growSize(bufferLen)];
                buffer = buf;
            }

            int bufDst = 0;

            // merge lines
            bc = count;
            bi = offset;

            while (--bc >= 0) {
                ByteArray line = lines[bi];
                int len = line.length();

                assert len > 0;

                System.arraycopy(line.getBytes(), 0, buf, bufDst, len);
                bufDst += len;
                buf[bufDst++] = 13;
                buf[bufDst++] = 10;

                bi++;
            }

            assert bufferLen == bufDst : bufferLen + " " + bufDst;

            this.out.write(buf, 0, bufDst);
            this.out.flush();
        }
    }

    @Override
    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException io) {
                // ignore
            }

            // Cleared so a second close does nothing.
            out = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
