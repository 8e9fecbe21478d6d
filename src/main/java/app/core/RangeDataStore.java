/*
 * Persists a session's range map to one file per server and group and reads it back. save writes a
 * header (magic bytes, a version byte, the server index, the group name's hash), then a
 * start/end/flags int triple per segment, then a zero triple; load clears the session, checks the
 * same header and feeds each triple to addSample until a triple whose start is not below its end.
 * The Segment and SentinelFilter fields are kept per instance and reused by every call rather than
 * allocated per call.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Used to store (read and write) range state data to disc.
 */
public class RangeDataStore implements Icons {
    public RangeDataStore(AppContext root) {
        super();
        this.root = root;
    }

    public void save(CacheKey session) throws IOException {
        final NewsServer server = session.getItem();
        final Newsgroup group = session.getDecoder();
        final File cacheFile = fileFor(server, group);
        OutputStream o = null;
        try {
            // append is false, so each save replaces the whole file.
            o = new BufferedOutputStream(new FileOutputStream(cacheFile, false), 512);
            o.write(magic);
            // write(int) keeps only the low byte, so VERSION must stay below 256 for load's
            // single-byte comparison to match.
            o.write(VERSION);
            ByteCodec.writeInt(server.getIndex(), o);
            // Only the name's hashCode is stored, so load rejects files of other groups by hash,
            // not by full name.
            ByteCodec.writeInt(group.getName().hashCode(), o);
            final RangeMap map = session.snapshot();
            map.setFilter(scratch);
            final Segment segment = entry;
            while (map.hasNext()) {
                map.next(segment);
                // Start and end are narrowed to int; load masks them with 0xffffffffL, so
                // 3000000000 is written as a negative int and read back as 3000000000.
                ByteCodec.writeInt((int) segment.getStart(), o);
                ByteCodec.writeInt((int) segment.getEnd(), o);
                ByteCodec.writeInt(segment.getFlags(), o);
            }
            // This zero triple ends the data: load stops at the first triple with start >= end,
            // and 0 >= 0 holds.
            ByteCodec.writeInt(0, o);
            ByteCodec.writeInt(0, o);
            ByteCodec.writeInt(0, o);
        }
        finally {
            if (o != null) {
                try {
                    o.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }

    public void load(CacheKey session) throws IOException {
        // start from an empty session
        session.clear();
        final NewsServer server = session.getItem();
        final Newsgroup group = session.getDecoder();
        final File cacheFile = fileFor(server, group);
        // A missing file leaves the session cleared and is not an error.
        if (! cacheFile.exists())
            return;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(cacheFile), 512);
            for (int i = 0; i < magic.length; ++i) {
                int b = in.read();
                // On any header mismatch the method returns quietly with the session already
                // emptied instead of throwing.
                if (b == -1 || b != magic[i]) {
                    return; // can't be our file
                }
            }
            if (in.read() != VERSION) {
                return; // no
            }
            int index = ByteCodec.readInt(in);
            int hashCode = ByteCodec.readInt(in);
            // make sure the file belongs to this server and group
            if (index != server.getIndex()
                || hashCode != group.getName().hashCode())
            {
                return;
            }
            final Segment segment = entry;
            for (;;) {
                long start = ByteCodec.readInt(in) & 0xffffffffL,
                    end = ByteCodec.readInt(in) & 0xffffffffL;
                int flags = ByteCodec.readInt(in);
                // A stored segment whose start equals its end would also stop the read at that
                // point.
                if (start >= end) {
                    return; // EOF marker
                }
                session.addSample(start, end, flags);
            }
        }
        finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * The data lives in a file named rangedata under the location getFileFor gives for the server
     * id and group name.
     */
    private File fileFor(NewsServer server, Newsgroup group) {
        return new File(root.getFileFor(server.getId(), group.getName()),
            "rangedata");
    }

    private final AppContext root;
    private final Segment entry = new Segment();
    private final SentinelFilter scratch = new SentinelFilter();

    private static final byte[] magic = {
        114, 97, 110, 103, 101, 100, 116, 97
    };
    /**
     * The version of the data file format used by this class.
     */
    private static final int VERSION = 2;
}
