/*
 * Fills a batch of at most 128 byte ranges from a RangeMap and renders any one of them as a
 * command line: the subclass's writeHeader output followed by the range. fill must run before
 * getEntry or apply, since count only covers segments set by the last fill; Segment objects are
 * reused across fills.
 */
package app.core;

public abstract class RangeCommandBatch extends AbstractRecord implements Icons, LineParser
{
    private int count = 0;
    private int capacity = 0;
    private final RangeFilter buffer;
    private final Segment[] entries = new Segment[128];
    private int totalSize = 0;

    public RangeCommandBatch(int id)
    {
        super(id);
        buffer = new TwoValueFilter();
    }

    public Segment getEntry(int k)
    {
        assert k < count : k + " " + count;
        return entries[k];
    }

    public int getSize()
    {
        return count;
    }

    public void apply(int k, ByteArray b)
    {
        assert k < count : k + " " + count;
        b.clear();
        writeHeader(b);
        Segment s = entries[k];
        // End is exclusive: start 100, end 200 writes "100-199", while start 5, end 6 writes just
        // "5".
        if (s.getStart() < s.getEnd() - 1L) {
            b.appendNumber(s.getStart());
            b.append((byte) '-');
            b.appendNumber(s.getEnd() - 1L);
        } else {
            b.appendNumber(s.getStart());
        }
    }

    protected abstract void writeHeader(ByteArray b);

    public void fill(RangeMap source, int maxSize)
    {
        assert maxSize > 0 : maxSize;
        source.setFilterDirected(buffer, false);
        int k = 0;
        Segment[] entries = this.entries;
        int length = entries.length;
        int n = 0;
        // Stops when the size budget is spent, all 128 slots are used, or the source is exhausted;
        // the remaining budget is passed to nextRange, so with maxSize 1000 and a first range of
        // 600 the next is asked for at most 400.
        while (maxSize > 0 && k < length && source.hasNext()) {
            Segment s = entries[k];
            if (s == null) {
                s = new Segment();
                entries[k] = s;
            }
            source.nextRange(s, maxSize);
            int l = (int) s.getLength();
            maxSize -= l;
            n += l;
            k++;
        }
        count = k;
        capacity = 0;
        totalSize = n;
    }
}
