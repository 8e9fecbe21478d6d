/*
 * Keeps variable-length records in one byte buffer inherited from IntRecord. At buffer offset 4
 * sit eight magic bytes, then three int counters; at tableStart begins a table of 4-byte entries,
 * each holding a 2-byte offset and a 2-byte length. Record bodies are packed from the buffer's end
 * downward. Each setter writes its field into the buffer as well, so the bytes stay current. read
 * loads the buffer, checks the magic bytes, then reloads the three fields. Records must be written
 * in index order, because a new record is placed directly below the previous index's record.
 */
package app.core;

import java.io.IOException;

/**
 * This class implements a record store kept in a byte array.  The
 * header is as follows:
 * <p><pre>
 *  +4: header bytes (8 bytes)
 * +12: free offset
 * +16: free count
 * +20: top index
 * +24: 64 further bytes
 * +88: record table, 4 bytes per record:
 *      2 bytes: record start offset
 *      2 bytes: record length
 * </pre><p>
 * Records are placed from the end of the array downwards.
 */
public class RecordStore extends IntRecord {
    /**
     * Magic bytes copied to buffer offset 4 by reset and compared there by checkHeader.
     */
    protected static final byte[] header={
        0x0d, 0x0e, 0x0c, 0x0a, 
        0x0f, 0x0f, 0x0a, 0x0c
    };

    protected static final int headerLength=header.length;

    protected static final int freeOffsetPos=
        4+headerLength;

    protected static final int freeCountPos=
        freeOffsetPos+4;

    protected static final int topIndexPos=
        freeCountPos+4;

    /// index in the buffer where the offset array starts
    protected static final int tableStart=
        topIndexPos+4+64;

    /**
     * Cached copy of the int at topIndexPos; the setter keeps buffer and field in step, and read
     * reloads it.
     */
    private int topIndex=0;

    private int freeOffset;

    private int freeCount;

    /**
     * Creates a new RecordStore given a buffer size in bytes.
     */
    public RecordStore(int initialSize) {
        super(initialSize);
        // Marks the whole buffer as free space above the record table.
        setFreeOffset(initialSize);
    }

    public int getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(int topIndex) {
        this.topIndex=topIndex;
        ByteCodec.writeInt(topIndex,buffer,topIndexPos);
    }

    public int getFreeOffset() {
        return freeOffset;
    }

    public void setFreeOffset(int off) {
        freeOffset=off;
        ByteCodec.writeInt(off,buffer,freeOffsetPos);
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int off) {
        freeCount=off;
        ByteCodec.writeInt(off,buffer,freeCountPos);
    }

    public void setRecord(int index, ByteSlice source) {
        if (index<0)
            throw new IndexOutOfBoundsException("index = "+index);
        int recordOffset=getRecordOffset(index);
        // Offset 0 means an empty slot, because the capacity check keeps every real record at or
        // above tableStart+4.
        if (recordOffset==0) {
            int freeOffset;
            // Example: with a 1024-byte buffer, record 0 of length 100 goes at 924, then record 1
            // of length 50 goes at 874; index 1 with slot 0 still empty throws.
            if (index>0) {
                freeOffset=getRecordOffset(index-1);
                if (freeOffset==0)
                    throw new IndexOutOfBoundsException(
                        "index = "+index);
            }
            else
                freeOffset=buffer.length;
            recordOffset=freeOffset-source.length;
            int tablePos=tableStart+index*4;
            // Rejects a record whose start would overlap its own table entry.
            if (recordOffset < tablePos+4)
                throw new IndexOutOfBoundsException(
                    "capacity exceeded");
            ByteCodec.writeShort(recordOffset,buffer,tablePos);
            ByteCodec.writeShort(source.length,buffer,tablePos+2);
        }
        else {
            // An existing record can only be overwritten in place with data of exactly the same
            // length.
            int recordLength=getRecordLength(index);
            if (recordLength!=source.length)
                throw new IndexOutOfBoundsException(
                    Integer.toString(recordLength)+
                    " != "+source.length);
        }
        System.arraycopy(
            source.data,source.offset,buffer,recordOffset,source.length);
    }
    
    public ByteArray getRecord(int index, ByteArray dest) {
        if (index<0)
            throw new IndexOutOfBoundsException("index = "+index);
        // An empty slot returns dest cleared; dest is returned so calls can be chained.
        dest.clear();
        int recordOffset=getRecordOffset(index);
        if (recordOffset>0) {
            int recordLength=getRecordLength(index);
            dest.append(buffer,recordOffset,recordLength);
        }
        return dest;
    }

    public boolean hasRecord(int index) {
        return getRecordOffset(index)!=0;
    }

    private int getRecordOffset(int index) {
        return ByteCodec.readShort(buffer,tableStart+index*4);
    }

    private int getRecordLength(int index) {
        return ByteCodec.readShort(buffer,tableStart+index*4+2);
    }
    
    public void checkHeader() throws ReadException {
        byte[]b=this.buffer;
        int i=RecordStore.header.length;
        int j=0;
        int pos=4;
        // Compares the 8 magic bytes at offset 4 and throws ReadException("bad file") on the first
        // mismatch.
        while (--i>=0)
            if (RecordStore.header[j++]!=b[pos++])
                throw new ReadException("bad file");
    }

    @Override
    public void reset() {
        super.reset();
        System.arraycopy(
            header,0,buffer,4,header.length);
        setValue(0);
        setFreeOffset(buffer.length);
        setFreeCount(1);
        setTopIndex(0);
        byte[] b=this.buffer;
        int end=b.length-1;
        int base=tableStart;
        // Zeroes only the offset half of each table entry, stopping at the first entry whose
        // offset is already 0. This relies on records filling indices contiguously from 0. The
        // base<end test keeps b[base+1] inside the array.
        while (base<end && (b[base] | b[base+1])!=0) {
            b[base]=0;
            b[base+1]=0;
            base+=4;
        }
    }

    @Override
    public void read(RandomAccessStream input, long size) 
        throws IOException {
        super.read(input,size);
        checkHeader();
        freeOffset=ByteCodec.readInt(buffer,freeOffsetPos);
        freeCount=ByteCodec.readInt(buffer,freeCountPos);
        topIndex=ByteCodec.readInt(buffer,topIndexPos);
    }

    /**
     * Reads the free offset straight from the stream without loading the buffer, returning -1 when
     * the stream is shorter than the field's end or reading fails.
     */
    public static int readFreeOffset(
        RandomAccessStream input, long fileOffset) {
        try {
            long avail=input.getLength();
            if (avail<(freeOffsetPos+4))
                return -1;
            else
                return ByteCodec.readInt(
                    input,fileOffset+freeOffsetPos);
        }
        catch (IOException e) {
            return -1;
        }
    }

    public void incrementTopIndex() {
        setTopIndex(topIndex+1);
    }

    public int allocateIndex() {
        // returns the current free count and uses it up
        int freeCount=this.freeCount;
        // After reset the count is 1, so successive calls return 1, 2, 3, and so on.
        setFreeCount(freeCount+1);
        return freeCount;
    }

}
