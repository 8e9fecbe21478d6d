/*
 * Growable array of short values that supports positional insert, content-based equality and
 * hashing, and an ordering. Live elements are data[0..size). clear only resets size, so the
 * array's capacity is kept for reuse. The sign-preserving results compareTo returns for the first
 * differing element can be set per instance.
 */
package app.core;

public class ShortList implements Comparable {
    private short[] data;

    private int size=0;
    /**
     * Returned by compareTo when the first differing element is smaller or larger. The setters
     * assert the sign when assertions are enabled.
     */
    private int lessResult=-1;
    private int greaterResult=1;

    public ShortList() {
        this(4);
    }
    
    public ShortList(int capacity) {
        data=new short[capacity];
    }

    public void setLessResult(int r) {
        assert r<0;
        lessResult=r;
    }
    
    public void setGreaterResult(int r) {
        assert r>0;
        greaterResult=r;
    }
    
    public void ensureCapacity(int minimumCapacity) {
        int oldCap=data.length;
        if (minimumCapacity > oldCap) {
            short oldData[]=data;
            // Additive operators bind tighter than the shift, so this is ((3*oldCap)>>1)+1.
            // Capacity 4 grows to 12>>1+1=7, and capacity 0 still grows to 1. If that falls short,
            // minimumCapacity is used instead.
            int newCap=((oldCap << 1)+oldCap >> 1) + 1;
            if (newCap < minimumCapacity)
                newCap=minimumCapacity;
            data=new short[newCap];
            System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    public void add(short value) {
        insert(size,value);
    }

    public final void insert(int index, short value) {
        if (index>size || index<0)
            throw new IndexOutOfBoundsException(
                "Index: "+index+", Size: "+size);
        ensureCapacity(size+1);
        // Shifts the tail right by one to open the slot. An insert at index size skips the shift
        // and appends.
        if (index < size)
            System.arraycopy(data, index, data, index+1, size-index);
        data[index]=value;
        size++;
    }

    public short get(int index) {
        if (index>=size || index<0)
            throw new IndexOutOfBoundsException(
                "Index: "+index+", Size: "+size);
        return data[index];
    }

    public final void clear() { size=0; }

    public int size() { return size; }

    public boolean regionMatches(
        int offset, ShortList other, int otherOffset, int length) {
        // A window that runs past either list's size returns false rather than throwing.
        if (offset<0 || otherOffset<0 ||
            offset>size-length || otherOffset>other.size-length)
            return false;
        short[] d=data;
        short[] o=other.data;
        while (--length>=0)
            if (d[offset++]!=o[otherOffset++])
                return false;
        return true;
    }

    public boolean equals(Object obj) {
        if (obj!=null && (obj instanceof ShortList)) {
            ShortList b=(ShortList)obj;
            if (b.size==size) {
                short[] d=data;
                short[] o=b.data;
                for (int i=size-1; i>=0; i--)
                    if (d[i]!=o[i])
                        return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Multiplies by 33 and adds each live element, last to first. Spare capacity never
     * contributes, so lists that are equal hash equally.
     */
    public int hashCode() {
        int sum=5381;
        short[] d=data;
        for (int i=size-1; i>=0; i--)
            sum+=(sum<<5)+d[i];
        return sum;
    }

    /**
     * Returns Object's class-and-hash form, not the elements.
     */
    public String toString() { return super.toString(); }

    public int compareTo(Object o) {
        if (o==null)
            return 1;
        ShortList other=(ShortList)o;
        short[] d=data;
        short[] o2=other.data;
        int len=Math.min(size,other.size);
        int offset=0;
        // When the common prefix matches, the size difference decides. For example, [1,2] against
        // [1,2,3] gives -1, because the custom less and greater results apply only to element
        // differences.
        while (--len>=0)
            if (d[offset]!=o2[offset])
                return d[offset]<o2[offset] ?
                    lessResult : greaterResult;
            else
                offset++;
        return size-other.size;
    }


}
