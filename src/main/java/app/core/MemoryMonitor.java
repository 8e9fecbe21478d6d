package app.core;

/**
 * Tells whether the available memory has dropped below a given threshold.
 * The available memory is sampled at most once per second.
 */
public class MemoryMonitor
{
    private final Runtime runtime;
    private final long threshold;
    private final long maxMemory;

    private volatile long availableMemory;
    private long lastSample;

    public MemoryMonitor(final long threshold)
    {
        this.threshold = threshold;
        this.runtime = Runtime.getRuntime();

        this.maxMemory = runtime.maxMemory();
        this.lastSample = System.currentTimeMillis();

        this.availableMemory = sampleAvailable();
    }

    public boolean isLow()
    {
        return sampleAvailable() < this.threshold;
    }

    private long sampleAvailable()
    {
        if (System.currentTimeMillis() >= lastSample)
        {
            lastSample = System.currentTimeMillis() + 1000L;
            availableMemory = (maxMemory - runtime.totalMemory() + runtime.freeMemory());
        }

        return availableMemory;
    }
}
