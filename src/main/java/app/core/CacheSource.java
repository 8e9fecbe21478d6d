/*
 * Tracks one job's progress with a total and a done counter guarded by the object's lock, plus
 * volatile flags for completion and stopping. Work counts as finished only after markFinished has
 * been called and the done count has caught up with the total. stop forces that catch-up, and the
 * counter updates that follow it return without changing anything. The queue comes from the
 * manager's loadState when the object is constructed.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public class CacheSource
{
    private final AppContext manager;
    private final File file;
    private final String name;
    private final CacheStore queue;

    private volatile int refCount = 0;
    private volatile boolean complete = false;

    private int totalBytes = 0;
    private int doneBytes = 0;

    private volatile boolean stopped = false;
    private volatile Newsgroup decoder = null;

    public CacheSource(AppContext manager, File file) throws IOException
    {
        this.manager = manager;
        this.file = file;
        // A null file gives a null name.
        this.name = file != null ? file.getName() : null;
        this.queue = manager.loadState();
    }

    public File getFile()
    {
        return this.file;
    }

    public CacheStore getQueue()
    {
        return this.queue;
    }

    public boolean isComplete()
    {
        return this.complete;
    }

    public int getTotalBytes()
    {
        synchronized (this)
        {
            return this.totalBytes;
        }
    }

    public int getDoneBytes()
    {
        synchronized (this)
        {
            return this.doneBytes;
        }
    }

    public String getName()
    {
        return this.name;
    }

    public static boolean isNzbName(String fileName)
    {
        if (fileName == null || fileName.length() < 4)
            return false;
        // Case-insensitive suffix check, so "A.NZB" and ".nzb" match, while "nzb" fails the length
        // test.
        return fileName.regionMatches(true, fileName.length() - 4, ".nzb", 0, 4);
    }

    public boolean isClosed()
    {
        return this.stopped;
    }

    public void stop()
    {
        this.stopped = true;
        synchronized (this)
        {
            this.doneBytes = this.totalBytes;
        }
    }

    void addPending(int increment)
    {
        if (this.stopped)
            return;

        synchronized (this)
        {
            this.totalBytes += increment;
        }
    }

    void addDoneSegment()
    {
        if (this.stopped)
            return;

        synchronized (this)
        {
            // Adds one per call, whereas addPending adds any increment to the total.
            this.doneBytes++;
        }
    }

    boolean hasPending()
    {
        synchronized (this)
        {
            return this.doneBytes < this.totalBytes;
        }
    }

    public boolean isFinished()
    {
        return this.complete && !this.hasPending();
    }

    void retain()
    {
        this.refCount++;
    }

    public Newsgroup getDecoder()
    {
        return this.decoder;
    }

    public void addListener(Newsgroup decoder)
    {
        // Once a decoder is set, later calls leave it unchanged.
        if (this.decoder == null)
            this.decoder = decoder;
    }

    void markFinished()
    {
        this.complete = true;
    }
}
