/*
 * Pairs a NewsServer and a Newsgroup with a RangeMap of samples, which addSample fills after
 * asserting it runs on the AWT event thread and snapshot hands out as a new RangeMap built from
 * it. equals compares all three parts, while hashCode uses the ring alone.
 */
package app.core;

import java.awt.EventQueue;

public class CacheKey
{
    private final NewsServer item;
    private final Newsgroup decoder;
    private final RangeMap ring;

    public CacheKey(NewsServer item, Newsgroup decoder)
    {
        this.ring = new RangeMap(256, -123456789);
        this.item = item;
        this.decoder = decoder;
    }

    public NewsServer getItem()
    {
        return this.item;
    }

    public Newsgroup getDecoder()
    {
        return this.decoder;
    }

    public RangeMap snapshot()
    {
        return new RangeMap(this.ring);
    }

    public void clear()
    {
        this.ring.clear();
    }

    public void addSample(long time, long key2, int bytes)
    {
        assert EventQueue.isDispatchThread();

        this.ring.put(time, key2, bytes);
    }

    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof CacheKey))
            return false;

        CacheKey meter = (CacheKey) o;
        return this.item.equals(meter.item) && this.decoder.equals(meter.decoder) && this.ring.equals(meter.ring);
    }

    public int hashCode()
    {
        return this.ring.hashCode();
    }

}
