/*
 * Writes tag-length-value records to the wrapped stream. Each typed method emits a tag and a
 * length through ByteCodec.writeLength, then the payload. writeOid and writeEndOfContents write
 * only header-style values with no payload of their own.
 */
package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writer for tagged binary values
 */
public class DerOutputStream extends FilterOutputStream
{
    public DerOutputStream (final OutputStream os)
    {
        super (os);
    }
    
    /**
     * The OID must be exactly four raw bytes, written as given, followed by len as a length. Any
     * other size is rejected before anything is written.
     */
    public void writeOid (final byte[] moid, final int len)
    throws IOException
    {
        if (moid == null || moid.length != 4) {
            throw new IllegalArgumentException ("Bad OID");
        }
        out.write (moid);
        ByteCodec.writeLength (len, out);
    }
    
    /**
     * The end marker is two zero lengths in a row.
     */
    public void writeEndOfContents()
    throws IOException
    {
        ByteCodec.writeLength (0, out);
        ByteCodec.writeLength (0, out);
    }
    
    /**
     * The declared length is fixed at 2 whatever val is, so the record is consistent only if
     * writeIntValue emits two bytes.
     */
    public void writeInteger (final int tag, final int val)
    throws IOException
    {
        ByteCodec.writeLength (tag, out);
        ByteCodec.writeLength (2, out);
        ByteCodec.writeIntValue (val, out);
    }
    
    /**
     * The length is fixed at 8 to match the long payload.
     */
    public void writeLong (final int tag, final long val)
    throws IOException
    {
        ByteCodec.writeLength (tag, out);
        ByteCodec.writeLength (8, out);
        ByteCodec.writeLongValue (val, out);
    }
    
    /**
     * toByteArray gives the minimal two's-complement form, sign byte included. For example, 255
     * becomes the two bytes 00 FF, so its length field is 2.
     */
    public void writeBigInteger (final int tag, final BigInteger val)
    throws IOException
    {
        final byte [] data = val.toByteArray();
        ByteCodec.writeLength (tag, out);
        ByteCodec.writeLength (data.length, out);
        out.write (data);
    }
    
    public void writeBytes (final int tag, final byte[] data)
    throws IOException
    {
        writeTagged (tag, data, 0, data.length);
    }
    
    public void writeTagged (
            final int tag, final byte [] data, final int off, final int len)
    throws IOException
    {
        ByteCodec.writeLength (tag, out);
        ByteCodec.writeLength (len, out);
        out.write (data, off, len);
    }
    
    /**
     * Overridden so that array writes go straight to the wrapped stream. FilterOutputStream's
     * default would write them one byte at a time through write(int).
     */
    public void write (final byte [] buf, final int off, final int len)
    throws IOException
    {
        out.write (buf, off, len);
    }
}
