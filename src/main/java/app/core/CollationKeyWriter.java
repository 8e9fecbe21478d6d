package app.core;

/**
 * A writer that converts characters to weights for collation keys.
 */
public final class CollationKeyWriter implements CharSink
{

    private CharVisitor sink;


    /**
     * Creates a writer without a sink; see setSink().
     */
    public CollationKeyWriter()
    {
    }

    public CollationKeyWriter(CharVisitor sink)
    {
        this.sink = sink;
    }

    /**
     * Switch output to a different sink.
     */
    public void setSink(CharVisitor sink)
    {
        this.sink = sink;
    }

    /**
     * Writes a single weight code. Does not do any special
     * handling of extension characters or contractions.
     */
    private void writeChunk(int code)
    {
        sink.emit((char)(code >>> 16 & 0xffff),
                  (short)(code >>> 7 & 0x1ff),
                  (byte)(code >>> 2 & 0x1f));
    }

    public void write(char ch)
    {
        final int code = LookupTables.lookup(ch);
        final int op = code & 0x03;
        switch (op)
        {
        case 0x00: // not supported
            throw new IllegalArgumentException("Char not supported: " + ch);
        case 0x01: // extension entry
            // primary weight plus the top bit of the char, followed by
            // the low 15 bits of the char with the extension bit set
            final char primary = (char)(((code >>> 2) & 0xffff) + (ch >> 15));
            final char ext = (char)((ch & 0x7fff) | 0x8000);
            sink.emit(primary, (short)32, (byte)2);
            sink.emit(ext, (short)0, (byte)0);
            break;

        case 0x02: // single weight entry
            writeChunk(code);
            break;

        case 0x03: // multiple weight entry
            // get count of codes to write
            int count = ((code >>> 2) & 0x3f);
            int index = ((code >>> 8) & 0xffff);
            while (--count >= 0)
            {
                writeChunk(LookupTables.codeTable[index++]);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown weight: " + op);
        }
    }

    public void writeRuns(char[]chars, int[]runs, int count)
    {
        for (int i = 0; i < count; i++)
        {
            write(chars[i]);
        }
    }

    /**
     * Signal that no more data is coming.
     */
    public void flush()
    {
        sink.finish();
    }

}
