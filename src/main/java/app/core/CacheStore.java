/*
 * Stores byte records in a ChunkedFile opened on the context's log file path and reads them back
 * by the int position that store returns. Both store and get go through the same reusable
 * single-entry OffsetTable. They are synchronized so concurrent callers cannot overwrite each
 * other's buffer contents.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public class CacheStore implements LineParser
{
    private final File cacheDir;
    private final ChunkedFile cache;
    private final OffsetTable keyBuffer = new OffsetTable(256);
    private final ByteArray valueBuffer = new ByteArray(64);

    public CacheStore(AppContext context) throws IOException
    {
        super();
        cacheDir = context.getLogFile();
        cache = new ChunkedFile(cacheDir, 4096, 4194304);
    }

    public boolean isOverLimit()
    {
        try {
            // An IOException while reading the size is treated as being over the limit.
            return cache.getSize() >= 1073741824L;
        } catch (IOException e) {
            return true;
        }
    }

    public synchronized int store(ByteArray record) throws IOException
    {
        keyBuffer.resize(1);
        keyBuffer.putEntry(0, record);
        return (int) cache.append(keyBuffer);
    }

    public ByteArray get(int key) throws IOException
    {
        return get(key, new ByteArray(64));
    }

    /**
     * Writes the stored bytes, wrapped as <...>, into the caller's record after clearing it, and
     * returns that same record.
     */
    public synchronized ByteArray get(int key, ByteArray record) throws IOException
    {
        cache.read(key, keyBuffer);
        assert keyBuffer.getCount() == 1 : keyBuffer.getCount();
        keyBuffer.getEntry(0, valueBuffer);
        record.clear();
        record.append((byte) '<');
        record.append(valueBuffer);
        record.append((byte) '>');
        return record;
    }

    public void clear()
    {
        cache.clear();
        cacheDir.delete();
    }

}
