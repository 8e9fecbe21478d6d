/*
 * Keeps variable-size key/value entries sorted by key in one fixed-size byte page laid out as a
 * tree node. A 10-byte header holds the level as an int at byte 4 and the entry count as a short
 * at byte 8. Then come 8-byte slots, each a data offset, a key length and a 4-byte child
 * reference, followed by a 4-byte sentinel reference. Entry data grows down from the page end,
 * with entry 0 highest. The count and level fields mirror the header and are refreshed by read and
 * reset; loadSlot and loadSplitSlot hand out reused views that the next call overwrites.
 */
package app.core;

import java.io.IOException;

public class SlottedPage extends IntRecord {
    private final LogStructuredCache store;
    private final ByteSlice entryBuf = new ByteSlice();
    private final ByteSlice splitBuf = new ByteSlice();
    /**
     * Kept apart so binarySearch does not move the views returned by loadSlot or loadSplitSlot.
     */
    private final ByteSlice searchBuf = new ByteSlice();
    private int count = 0;
    private int level = 0;

    public SlottedPage(LogStructuredCache store, int pageSize) {
        super(pageSize);
        this.store = store;
        this.entryBuf.data = this.buffer;
        this.splitBuf.data = this.buffer;
    }

    public boolean isLeaf() {
        return (this.level == 0);
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
        ByteCodec.writeInt(level, this.buffer, 4);
    }

    protected void setCount(int count) {
        this.count = count;
        ByteCodec.writeShort(count, this.buffer, 8);
    }

    final ByteSlice loadSlot(int index) {
        this.entryBuf.offset = dataOffset(index);
        this.entryBuf.length = dataLength(index);
        return this.entryBuf;
    }

    private ByteSlice loadSlotInto(int index, ByteSlice dest) {
        dest.data = this.buffer;
        dest.offset = dataOffset(index);
        dest.length = dataLength(index);
        return dest;
    }

    /**
     * Value bytes start after the key and run to the previous entry's data, or to the page end for
     * entry 0.
     */
    final ByteSlice loadSplitSlot(int index) {
        this.splitBuf.offset = slotDataStart(index);
        this.splitBuf.length = slotDataSize(index);
        return this.splitBuf;
    }

    /**
     * Largest entry size that lets three entries fit beside the header, three slots and the 4-byte
     * trailer: (512 - 38) / 3 = 158 for a 512-byte page.
     */
    public static int capacityFor(int pageSize) {
        int divisor = 3;
        int headerSize = 10;
        int slotSize = 8;
        int trailerSize = 4;
        return (pageSize - (headerSize + divisor * slotSize + trailerSize)) / divisor;
    }

    public static int maxBytes() {
        return 65536;
    }

    public static int defaultBytes() {
        return 512;
    }

    public ByteArray readEntry(int index, ByteArray dest) {
        if (index >= this.count)
            throw new IndexOutOfBoundsException("index = " + index);
        dest.load(this.buffer, slotDataStart(index), slotDataSize(index));
        return dest;
    }

    /**
     * Copies at most the existing value size, so a longer source is truncated and the entry never
     * grows.
     */
    public void writeEntry(int index, ByteSlice src) {
        if (index >= this.count)
            throw new IndexOutOfBoundsException("index = " + index);
        int dataLength = slotDataSize(index);
        System.arraycopy(src.data, src.offset, this.buffer, slotDataStart(index), Math.min(dataLength, src.length));
    }

    public void setSlotOffset(int index, int offset) {
        int childRefOffset = 4;
        int headerSize = 10;
        int slotSize = 8;
        int offsetBase = headerSize + index * slotSize + childRefOffset;
        ByteCodec.writeInt(offset, this.buffer, offsetBase);
    }

    /**
     * At or past count, this reads the sentinel reference stored right after the last slot.
     */
    public int getSlotOffset(int index) {
        if (index < this.count) {
            int childRefOffset = 4;
            int headerSize = 10;
            int slotSize = 8;
            return ByteCodec.readInt(this.buffer, headerSize + index * slotSize + childRefOffset);
        }
        int sentinelOffset = 0;
        int headerSize = 10;
        int slotSize = 8;
        return ByteCodec.readInt(this.buffer, headerSize + sentinelOffset + count * slotSize);
    }

    /**
     * The reference to the right of entry index is the next slot's child reference, or the
     * sentinel for the last entry.
     */
    public void setEndOffset(int index, int offset) {
        if (index < this.count - 1) {
            setSlotOffset(index + 1, offset);
        } else {
            int sentinelOffset = 0;
            int headerSize = 10;
            int slotSize = 8;
            ByteCodec.writeInt(offset, this.buffer, headerSize + sentinelOffset + count * slotSize);
        }
    }

    public int getEndOffset(int index) {
        if (index < this.count - 1)
            return getSlotOffset(index + 1);
        int sentinelOffset = 0;
        int headerSize = 10;
        int slotSize = 8;
        return ByteCodec.readInt(this.buffer, headerSize + sentinelOffset + count * slotSize);
    }

    private int slotDataStart(int index) {
        int headerSize = 10;
        int slotSize = 8;
        int slotOffset = 0;
        int slotSizeOffset = 2;
        int base = headerSize + index * slotSize;
        return ByteCodec.readShort(this.buffer, base + slotOffset) + ByteCodec.readShort(this.buffer, base + slotSizeOffset);
    }

    private int slotDataSize(int index) {
        if (index > 0) {
            return dataOffset(index - 1) - slotDataStart(index);
        }
        return this.buffer.length - slotDataStart(index);
    }

    private int dataLength(int index) {
        int sizeOffset = 2;
        int headerSize = 10;
        int slotSize = 8;
        return ByteCodec.readShort(this.buffer, headerSize + index * slotSize + sizeOffset);
    }

    private int dataOffset(int index) {
        int sizeOffset = 0;
        int headerSize = 10;
        int slotSize = 8;
        return ByteCodec.readShort(this.buffer, headerSize + index * slotSize + sizeOffset);
    }

    /**
     * Free space is the page minus the header, the slots, the data from the lowest offset to the
     * end, and the trailer, and it must cover needed plus one slot. A 512-byte page with 2 slots
     * and data from 400 leaves 502 - 16 - 112 - 4 = 370.
     */
    public boolean hasRoomFor(int needed) {
        int headerSize = 10;
        int slotSize = 8;
        int freeEndTrailer = 4;
        int freeSpace = this.buffer.length - headerSize;
        if (this.count > 0)
            freeSpace -= this.count * slotSize + (this.buffer.length - dataOffset(this.count - 1));
        freeSpace -= freeEndTrailer;
        return (freeSpace >= needed + slotSize);
    }

    /**
     * Does not check space itself; hasRoomFor answers that. The new block is the key followed by
     * the value, and its child reference is zeroed.
     */
    public void insertEntry(int index, ByteSlice keyData, ByteSlice valData) {
        int headerSize = 10;
        int slotSize = 8;
        int slotBase = headerSize + index * slotSize;
        byte[] buf = this.buffer;
        int dataEnd = (index > 0 && count > 0) ? dataOffset(index - 1) : buf.length;
        if (index < this.count) {
            int firstOff = dataOffset(this.count - 1);
            int length = dataEnd - firstOff;
            int shiftAmt = -(keyData.length + valData.length);

            // Moves entries index to count-1 down by the block size to open the gap just below
            // dataEnd, then fixes their offsets.
            System.arraycopy(buf, firstOff, buf, firstOff + shiftAmt, length);
            for (int i = index; i < this.count; i++) {
                shiftOffset(i, shiftAmt);
            }
        }

        int offset = dataEnd - (keyData.length + valData.length);

        System.arraycopy(keyData.data, keyData.offset, buf, offset, keyData.length);
        System.arraycopy(valData.data, valData.offset, buf, offset + keyData.length, valData.length);

        if (index < this.count)
            System.arraycopy(buf, slotBase, buf, slotBase + slotSize, (this.count - index) * slotSize + 4);

        int slotOffset = 0;
        int slotSizeOffset = 2;
        ByteCodec.writeShort(offset, buf, slotBase + slotOffset);
        ByteCodec.writeShort(keyData.length, buf, slotBase + slotSizeOffset);

        int childRefOffset = 4;
        buf[slotBase + childRefOffset + 0] = 0;
        buf[slotBase + childRefOffset + 1] = 0;
        buf[slotBase + childRefOffset + 2] = 0;
        buf[slotBase + childRefOffset + 3] = 0;

        setCount(this.count + 1);
    }

    private void shiftOffset(int index, int shiftAmt) {
        int headerSize = 10;
        int slotSize = 8;
        int slotOffset = 0;
        int base = headerSize + index * slotSize + slotOffset;
        ByteCodec.writeShort(ByteCodec.readShort(this.buffer, base) + shiftAmt, this.buffer, base);
    }

    /**
     * Starts at the middle and walks right while the entries before i hold less data than those
     * after, otherwise left, until that comparison flips. It then leans toward the side that will
     * take the insert at index. With five equal entries of size s, at 2 both sides hold 2s, so it
     * stops at 1 (s against 3s); inserting at 3 returns 2, and inserting at 0 returns 1.
     */
    public int findSplitPoint(int index) {
        if (this.count == 2)
            throw new IndexOutOfBoundsException("too few keys (2)");

        int i = this.count / 2;
        boolean startIsPre = isSplitPoint(i);
        int step = startIsPre ? 1 : -1;

        do {
            i += step;
        } while (startIsPre == isSplitPoint(i));

        boolean foundPre = !startIsPre;
        if (foundPre) {
            if (index > i) {
                i++;
            }
        }
        else if (index <= i) {
            i--;
        }

        return i;
    }

    private boolean isSplitPoint(int index) {
        // preMid is the data of the entries before index and midPost that of the entries after it;
        // entry index counts on neither side.
        int preMid = (index > 0) ? (this.buffer.length - dataOffset(index - 1)) : 0;
        int midPost = (index < this.count - 1) ? (dataOffset(index) - dataOffset(this.count - 1)) : 0;
        return (preMid < midPost);
    }

    /**
     * Moves the entries after index, with their slots and the sentinel, to splitPage and keeps
     * those before index here. Entry index is left in neither page, so callers that need it must
     * read it first.
     */
    public void splitInto(int index, SlottedPage splitPage) {
        if (index < 0 || index >= this.count)
            throw new IndexOutOfBoundsException("index = " + index);
        int leftEnd = -1;
        // Slot index's child reference becomes this page's sentinel once count drops to index.
        if (index > 0)
            leftEnd = getEndOffset(index - 1);

        if (index < this.count - 1) {
            int firstOff = dataOffset(this.count - 1);
            int length = dataOffset(index) - firstOff;
            int newOff = splitPage.buffer.length - length;

            System.arraycopy(this.buffer, firstOff, splitPage.buffer, newOff, length);

            int slotsStart = 10 + (index + 1) * 8;
            int rightCount = this.count - index - 1;
            int slotBlock = 4 + rightCount * 8;

            System.arraycopy(this.buffer, slotsStart, splitPage.buffer, 10, slotBlock);
            splitPage.setCount(rightCount);

            // Rebases the copied offsets onto splitPage, where the moved block now ends at the
            // page end.
            int delta = newOff - firstOff;
            for (int i = rightCount - 1; i >= 0; i--)
                splitPage.shiftOffset(i, delta);
        }

        setCount(index);
        if (leftEnd != -1)
            setEndOffset(index - 1, leftEnd);
    }

    /**
     * Compares slot keys with keyData and returns the index of the match, or -(insertion point +
     * 1) when there is none.
     */
    public final int binarySearch(ByteSlice keyData) {
        int l = 0, r = this.count - 1;
        ByteSlice slotData = this.searchBuf;
        while (l <= r) {
            int i = l + r >> 1;
            loadSlotInto(i, slotData);
            int cmp = slotData.compareTo(keyData);
            if (cmp < 0) {
                l = i + 1;
                continue;
            }
            if (cmp > 0) {
                r = i - 1;
                continue;
            }
            return i;
        }
        return -(l + 1);
    }

    @Override
    public void read(RandomAccessStream r, long offset) throws IOException {
        super.read(r, offset);
        // Refreshes the cached count and level from the header just read.
        this.count = ByteCodec.readShort(this.buffer, 8);
        this.level = ByteCodec.readInt(this.buffer, 4);
    }

    @Override
    public void reset() {
        super.reset();
        setLevel(0);
        setCount(0);
    }
}
