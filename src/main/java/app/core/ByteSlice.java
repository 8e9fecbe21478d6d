/*
 * Describes a window into a byte array through public data, offset and length fields, which
 * callers may also set directly, and gives such windows a total ordering for sorting and
 * searching.
 */
package app.core;

/**
 * ByteSlice refers to a range of a byte array.  It compares by
 * unsigned byte values, then by length.
 */

public class ByteSlice
    implements Comparable {
    public byte[] data=null;

    public int offset=0;

    public int length=0;

    public ByteSlice() {

    }

    public ByteSlice(byte[] data) {
        setData(data);
    }

    public void setData(byte[] data) {
        this.data=data;
        this.offset=0;
        this.length=data.length;
    }

    public void setFrom(ByteArray b) {
        this.data=b.getBytes();
        this.offset=0;
        this.length=b.length();
    }

    public int compareTo(Object o) {
        if (o==null)
            return 1;
        ByteSlice b2=(ByteSlice)o;
        byte[] data1=this.data;
        byte[] data2=b2.data;
        int length1=this.length;
        int length2=b2.length;
        int offset1=this.offset;
        int offset2=b2.offset;
        int len=length1<length2 ? length1 : length2;
        // Only the first min(length1, length2) bytes are compared. Each byte is masked to 0..255,
        // so 0x80 (-128 signed) against 0x01 gives 128-1=127 and sorts after it.
        while (--len>=0) {
            byte b1=data1[offset1++];
            byte b2i=data2[offset2++];
            if (b1!=b2i)
                return (b1&0xFF)-(b2i&0xFF);
        }
        return NumberUtil.compareInt(length1,length2);
    }

}
