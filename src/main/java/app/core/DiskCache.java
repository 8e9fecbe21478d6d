/*
 * Keeps one record per long position in blocks of slots, loading the blocks into a short linked
 * list of thread slots and writing them back when dirty. Each slot has a type bit mask naming
 * which of eight entries exist, a status, a priority and the data-file position of the newest copy
 * of its entry table. A table is never changed in place: writeRecord and setFlagBit append a new
 * copy and point the slot at it. The header store maps 24-bit block keys to block indexes and
 * holds four fixed values, and close runs flush so no dirty block is lost.
 */
package app.core;

import java.io.File;
import java.io.IOException;

/**
 * A disk cache of records addressed by a long position. The low 8 bits of a
 * position select a slot inside a block of 3084 bytes, the next 24 bits select the block.
 * <p>
 * The ".data" file holds the record contents, the ".block" file holds the blocks,
 * and a header store keeps the version, the label, two stored values and the
 * locations of the blocks inside the block file.
 */
public class DiskCache implements Icons {
  
  /**
   * Extra files removed by deleteCache; among them, cacheExists checks only the .index file.
   */
  private static final String[] FILE_SUFFIXES = { ".index", ".cache", ".log" };
  /**
   * Entry index for each single flag bit, so 16 gives 4. Every other index reads 0, the same as
   * bit 1, so callers must pass a one-bit value.
   */
  private static final int[] BIT_INDEX;

  // maps a single flag bit to its entry index
  static {
    BIT_INDEX = new int[129];
    BIT_INDEX[1] = 0;
    BIT_INDEX[2] = 1;
    BIT_INDEX[4] = 2;
    BIT_INDEX[8] = 3;
    BIT_INDEX[16] = 4;
    BIT_INDEX[32] = 5;
    BIT_INDEX[64] = 6;
    BIT_INDEX[128] = 7;  
  }
  
  private final String name;
  private final LogStructuredCache headerStore;
  private final File directory;
  private final ChunkedFile dataFile;
  private final SegmentedFile blockFile;
  /**
   * Front of the slot list; acquireSlot moves each slot it returns here, and flush resets the
   * first two slots and cuts off the rest.
   */
  private ThreadSlot head;
  
  /**
   * Shared scratch space for header values and record fields; each read or write overwrites it, so
   * a value taken from it must be used before the next call.
   */
  private final ByteArray buffer = new ByteArray(256);
  /**
   * Three-byte key used to look up a block key in the header store.
   */
  private final ByteSlice keyBuffer = new ByteSlice(new byte[3]);
  private final ByteArray headerBuffer = new ByteArray(3);
  /**
   * Three-byte value holding a block index when saveBlock records where a block was placed.
   */
  private final byte[] keyBytes = new byte[3];
  /**
   * One entry table reused by writeRecord, readRecord, setFlagBit and readFlagBit.
   */
  private final OffsetTable scratch = new OffsetTable(1024);
  private final ByteRecord tempSlot = new ByteRecord();
  private boolean closed = false;
  
  public DiskCache(String cacheName, File cacheDirectory, int version, 
      String groupName, long numArticles) throws IOException { 
    assert version >= 0 : version;
    assert !TextUtils.isEmpty(groupName); 
    assert !TextUtils.equalsNullSafe(".data", ".index");
    
    this.name = cacheName;
    this.directory = cacheDirectory;

    File dataFilepath = new File(directory, cacheName + ".data");
    File blockFilepath = new File(directory, cacheName + ".block");
    
    this.dataFile = new ChunkedFile(dataFilepath, 8192, dataBufferSize(numArticles));
    
    // A newly created data file means any existing header store and block file describe records
    // that no longer exist, so both are removed before they are reopened.
    if (dataFile.wasCreated()) {
      LogStructuredCache.deleteCache(cacheName, cacheDirectory);
      SegmentedFile.deleteAll(blockFilepath);
    }
    
    this.headerStore = new LogStructuredCache(cacheName, cacheDirectory, 2048);
    
    // Header slots 0 to 3 are written only when absent, so reopening a cache keeps its stored
    // version, label and values.
    if (!headerStore.hasSlot(0)) {
      buffer.clear(); 
      ByteCodec.putInt(version, buffer);
      assert buffer.length() == 4 : buffer.length();
      headerStore.setAt(0, buffer);
    }
    
    if (!headerStore.hasSlot(1)) {
      TextUtils.encodeUtf8Into(groupName, buffer);
      headerStore.setAt(1, buffer);
    }
    
    if (!headerStore.hasSlot(2)) {
      writeStoredLong2(0L);
    }
    
    if (!headerStore.hasSlot(3)) {
      writeStoredLong3(0L);
    }

    this.blockFile = new SegmentedFile(blockFilepath, "rw", indexBufferSize(numArticles));
    
    // Drops a partly written trailing block: a length of 6200 is cut to 6168, exactly two blocks.
    if (blockFile.getLength() % 3084L != 0L) {
      long newLength = blockFile.getLength(); 
      newLength -= newLength % 3084L;
      blockFile.truncate(newLength);
    }
    
    // Starts the list with two empty slots; flush later trims the list back to this size.
    ThreadSlot node = null;
    for (int i = 0; i < 2; i++) {
      ThreadSlot tmp = new ThreadSlot(this, node);
      if (i == 0) this.head = tmp;
      node = tmp;
    }
    
  }
  
  public String getName() {
    return name;
  }
    
  /**
   * Returns -1 when slot 0 does not hold exactly four bytes.
   */
  public int readVersion() {
    this.headerStore.getAt(0, this.buffer);
    if (this.buffer.length() == 4) {
      return ByteCodec.readInt(this.buffer.getBytes(), 0);
    }
    return -1;
  }
 
  public String readLabel() {
    headerStore.getAt(1, this.buffer);
    if (this.buffer.length() > 0) {
      return TextUtils.toDecodedString(this.buffer);
    } 
    return null;
  }
  
  /**
   * The four bytes are read as an unsigned 32-bit value, so a stored -1 comes back as 4294967295.
   */
  public long readStoredLong2() {
    headerStore.getAt(2, this.buffer);
    if (this.buffer.length() == 4) {
      return ((long)ByteCodec.readInt(this.buffer.getBytes(), 0)) & 0xFFFFFFFFL; 
    }
    assert false : this.buffer.length();
    return 0L; 
  }
  
  /**
   * Keeps only the low 32 bits, so 0x100000005 is stored as 5; it writes through the shared
   * buffer's array and replaces what was there.
   */
  public void writeStoredLong2(long lv) throws IOException {
    int iv = (int)(lv & 0xFFFFFFFFL);
    byte[] bytes = this.buffer.getBytes();
    ByteCodec.writeInt(iv, bytes, 0);
    headerStore.setAtRange(2, bytes, 0, 4);
  }
  
  public long readStoredLong3() {
    headerStore.getAt(3, this.buffer);
    if (this.buffer.length() == 4) {
      return ((long)ByteCodec.readInt(this.buffer.getBytes(), 0)) & 0xFFFFFFFFL; 
    }
    assert false : this.buffer.length();
    return 0L;
  }
  
  public void writeStoredLong3(long lv) throws IOException {
    int iv = (int)(lv & 0xFFFFFFFFL);
    byte[] bytes = this.buffer.getBytes();
    ByteCodec.writeInt(iv, bytes, 0);
    headerStore.setAtRange(3, bytes, 0, 4);
  }

  /**
   * Type 0xFF means all eight entries already exist, so the record is only marked present and not
   * rewritten. A slot that holds only some flag entries gets a new full table that replaces them.
   */
  public void writeRecord(ArticleHeader data) {
    if (this.closed) throw new IllegalStateException();
    assert (data.number != 0L) : data.number;

    RecordBlock block = acquireSlot(data.number);
    ByteRecord cursor = block.cursorAt(slotIndex(data.number), tempSlot);
    
    if (cursor.getType() == 0xFF) {
      cursor.setStatus(1);
      return;
    }
    
    OffsetTable table = this.scratch;
    // Sized to eight entries, one per type bit.
    table.resize(8);
    
    byte[] tmpbuf = this.buffer.getBytes();
    try {
      table.putEntry(BIT_INDEX[1], data.subject);
      table.putEntry(BIT_INDEX[2], data.from);
      table.putEntry(BIT_INDEX[4], data.date);
      table.putEntry(BIT_INDEX[8], data.messageId);
      table.putEntry(BIT_INDEX[16], data.references);
      
      // Counts go through the shared buffer as four-byte values, the size readRecord checks for.
      ByteCodec.writeInt(data.bytes, tmpbuf, 0);
      table.putBytes(BIT_INDEX[32], tmpbuf, 0, 4);
      
      ByteCodec.writeInt(data.lines, tmpbuf, 0);
      table.putBytes(BIT_INDEX[64], tmpbuf, 0, 4);
      
      if (data.extra.length() > 0) {
        table.putEntry(BIT_INDEX[128], data.extra);
      }

      // The append returns where the table landed; the slot setters run only after it succeeds, so
      // a failed append leaves the slot unchanged.
      cursor.setTimestamp(dataFile.append(table));
      cursor.setType(0xFF);
      cursor.setStatus(1);
      cursor.setPriority(0);
    } catch (IOException ignore) {
    }
  }
  
  /**
   * Fields stay at their reset values unless the status is 1 and the type is 0xFF. A slot holding
   * only flag entries fills just secondCount and thirdCount.
   */
  public void readRecord(long position, ArticleHeader data, Counters output) {
    if (this.closed) throw new IllegalStateException();
    data.reset();
    output.reset();
    data.number = position;
    
    RecordBlock block = acquireSlot(position);
    ByteRecord cursor = block.cursorAt(slotIndex(position), tempSlot);
    
    output.secondCount = cursor.getStatus();
    
    if (output.secondCount == 1) {
      if (cursor.getType() == 0xFF) {
        OffsetTable table = this.scratch;
        
        long dataPos = cursor.getTimestamp();
        assert dataPos != -1L : dataPos;
        try {
          this.dataFile.read(dataPos, table);
          assert table.getCount() == 8 : table.getCount();
          
          table.getEntry(0, data.subject);
          table.getEntry(1, data.from);
          table.getEntry(2, data.date);
          table.getEntry(3, data.messageId);
          table.getEntry(4, data.references);

          table.getEntry(5, this.buffer);
          assert this.buffer.length() == 4 : this.buffer.length();
          data.bytes = ByteCodec.readInt(this.buffer.getBytes(), 0);

          table.getEntry(6, this.buffer);
          data.lines = ByteCodec.readInt(this.buffer.getBytes(), 0);

          table.getEntry(7, data.extra);

          output.firstCount = 0xFF;
          
        } catch (IOException ignore) {
          // A table that cannot be read marks the slot empty, so later reads skip it instead of
          // failing again; thirdCount is still set below.
          output.secondCount = 0;
          cursor.setType(0);
          cursor.setStatus(0);
        }
      }
      
      output.thirdCount = cursor.getPriority();
    }
  
  }

  /**
   * The position comes from flag.size. A bit that is already set only refreshes the status.
   * Otherwise the current table is read so its other entries carry into the new copy: type 0x03
   * plus bit 16 becomes 0x13, with entry 4 added, and the slot stops pointing at the old copy.
   */
  public void setFlagBit(ByteRangeValue flag, int flagBit) {
    if (this.closed) throw new IllegalStateException();
    assert flagBit != 0 && (flagBit & flagBit - 1) == 0 : flagBit;
    long positionId = flag.size;
    RecordBlock block = acquireSlot(positionId);
    ByteRecord cursor = block.cursorAt(slotIndex(positionId), tempSlot);
    
    int existingBits = cursor.getType();
    if ((flagBit & existingBits) != 0) {
      // bit already set
      cursor.setStatus(1);
      return;      
    }
    
    OffsetTable table = this.scratch;   
    if (existingBits != 0) {
      long dataPos = cursor.getTimestamp();
      assert dataPos != -1L : dataPos;
      try {
        this.dataFile.read(dataPos, table);
        assert table.getCount() == 8 : table.getCount();
      } catch (IOException e) {
        table.resize(8);
      }
    } else {
      table.resize(8);
    }
    
    try {
      table.putEntry(BIT_INDEX[flagBit], flag.buffer);
      cursor.setTimestamp(dataFile.append(table));
      cursor.setType(existingBits | flagBit);
      cursor.setStatus(1);
      cursor.setPriority(0);
    } catch (IOException e) {
    }
    
  }
  
  /**
   * Reads only the entry for the requested bit; firstCount gets the whole type mask and thirdCount
   * the priority. Outputs stay reset if the status is not 1 or the bit is absent.
   */
  public void readFlagBit(long positionId, int flagMask, ByteRangeValue output, Counters stats) {
    assert (isPowerOfTwo(flagMask)) : flagMask;
    output.reset();
    stats.reset();
    
    output.size = positionId;
    RecordBlock block = acquireSlot(positionId);
    ByteRecord cursor = block.cursorAt(slotIndex(positionId), tempSlot);
    stats.secondCount = cursor.getStatus();
    
    if (stats.secondCount == 1) {
      int existingFlag = cursor.getType(); 
      if ((flagMask & existingFlag) != 0) {
        OffsetTable table = this.scratch;
        long dataPos = cursor.getTimestamp();
        assert dataPos != -1L : dataPos;
        try {
          this.dataFile.read(dataPos, table);
          assert table.getCount() == 8: table.getCount();
          table.getEntry(BIT_INDEX[flagMask], output.buffer);

          stats.firstCount = existingFlag;
          stats.thirdCount = cursor.getPriority();
        } catch (IOException ignore) {
          cursor.setType(0);
          cursor.setStatus(0);
          stats.secondCount = 0;
        }
      }
    }
  }
  
  /**
   * writeRecord and setFlagBit set status 1, and readRecord and readFlagBit treat only 1 as
   * present.
   */
  public void setStatus(long positionId, int status) {
    if (this.closed) throw new IllegalStateException();
    
    RecordBlock block = acquireSlot(positionId);
    block.cursorAt(slotIndex(positionId), tempSlot).setStatus(status);
  }
  
  public void flush() {
    if (this.closed) throw new IllegalStateException();
    
    ThreadSlot node = this.head;
    while (node != null && node.task != null) {
      if (node.task.isDirty()) saveBlock(node.task);
      node = node.getNext();
    }
    
    // After saving, the first two slots are marked unused and freed from their threads, so the
    // next acquireSlot reloads from the file; any slots past the second are unlinked, which
    // shrinks the list back to two.
    node = this.head;
    for (int i = 0; i < 2; i++) {
      node.slotIndex = -1;
      node.thread = null;
      node = node.getNext();
    }
    if (node != null) node.getPrev().unlinkNext();
    
    try {
      dataFile.sync();
    } catch (IOException ignore) {
    }
    try {
      headerStore.sync();
    } catch (IOException ignore) {
    }
  }
  
  /**
   * A second call does nothing. Once closed, writeRecord, readRecord, setFlagBit, setStatus and
   * flush throw IllegalStateException.
   */
  public void close() {
    if (closed) return;
    flush();
    
    try {
      this.blockFile.close();
    } catch (IOException ignore) {
    }
    
    this.dataFile.close();
    this.headerStore.close();
    closed = true;
  }
  
  public void delete() {
    close();
    deleteCache(name, directory);
  }
  
  /**
   * Removes the .log, .cache and .index files first, then the data and block files through their
   * own delete helpers; it works from names alone, so the cache need not be open.
   */
  public static void deleteCache(String name, File directory) {
    for (int i = FILE_SUFFIXES.length - 1; i >= 0; i--) {
      File file = new File(directory, name + FILE_SUFFIXES[i]);
      if (file.exists()) {
        file.delete();
      }
    }
    ChunkedFile.delete(new File(directory, name + ".data"));
    SegmentedFile.deleteAll(new File(directory, name + ".block"));
  }
  
  /**
   * True only when the .index, .block and .data files all exist.
   */
  public static boolean cacheExists(String name, File directory) {
    if (new File(directory, name + ".index").exists()) {
      if (new File(directory, name + ".block").exists()) {
        if (new File(directory, name + ".data").exists()) {
          return true;
        }
      }
    }
    return false;
  }
  
  public String toString() {
    return super.toString();
  }
  
  
  /**
   * Finds the thread slot holding the block for the given position id, loading the
   * block into a free, new or reused slot if no slot holds it yet. The found slot
   * is moved to the head of the slot list.
   */
  private RecordBlock acquireSlot(long positionId) {
    int keyId = keyBucket(positionId);
    
    ThreadSlot node = this.head;
    // Stops at the first slot that is free or already holds this block.
    while ((!node.isFree()) && node.slotIndex != keyId) {
      node = node.getNext();
    }
    
    if (node.slotIndex != keyId) {
      Thread thread = Thread.currentThread();
      // An unused slot, marked -1, is taken directly and keeps any block object it already has.
      if (node.slotIndex == -1) {
        if (node.task == null) {
          node.task = new RecordBlock();
        }
      } else {
        // count entries with this thread and find the first one
        ThreadSlot oldest = null;
        int count = 0;
        ThreadSlot temp = node;
        // Walks back toward head, so oldest ends up as the first match found, the one farthest
        // from head among those checked.
        while (temp != null) {
          if (temp.thread == thread) {
            count++;
            if (oldest == null) oldest = temp;
          }
          temp = temp.getPrev();
        }
        
        assert count <= 2 : count;
        assert count == 0 || oldest != null : "" + count + ' ' + oldest;
        // A thread holds at most two blocks. With fewer it gets a new slot, which grows the list;
        // with two, its farther slot is saved if dirty and reused.
        if (count < 2) {
          node = new ThreadSlot(this, null);
          node.task = new RecordBlock();
        } else {
          if (oldest.task.isDirty()) saveBlock(oldest.task);
          node = oldest;
        }
      }

      // The slot is tagged with the key and the calling thread only after loading, so both match
      // the block it now holds.
      loadBlock(keyId, node.task);
      node.slotIndex = keyId;
      node.thread = thread;
    } 
    
    if (node != this.head) {
      node.insertAfter(this.head);
      this.head = node;
    }
    assert node == this.head && node.task != null && node.slotIndex == keyId;
    
    return node.task;
  }
  
  /**
   * Loads the block with the given key id from the block file. If the block is not
   * stored or cannot be read, the block is reset to an empty one for that key id.
   * 
   * @param keyId the block key id to load
   * @param block the block to fill
   */
  private void loadBlock(int keyId, RecordBlock block) {
    assert ((keyId & ~0x00FFFFFF) == 0) : keyId;
    
    try {
      // The key is written as three bytes to look up the block index in the header store; an empty
      // result means the block was never saved.
      ByteCodec.writeInt24(keyId, keyBuffer.data, 0);

      ByteArray addressBytes = headerStore.getWithBuffer(keyBuffer, this.headerBuffer);
      if (addressBytes.length() == 3) {
        long startPos = blockOffset(ByteCodec.readInt24(addressBytes.getBytes(), 0));
        // Reads only when the whole 3084-byte block fits in the file: index 2 starts at 6168, so
        // the file must be at least 9252 bytes long.
        if (startPos + 3084L <= this.blockFile.getLength()) {
          this.blockFile.seek(startPos);
          block.load(blockFile);
          // The block's own stored key must match, which catches an index entry that points at a
          // block written for another key.
          if (block.getHeaderCount() == keyId) {
            return;
          }
        }
      } else {
        assert addressBytes.length() == 0;
      }
    } catch (IOException e) {
    }
    
    // block missing or failed to read it correctly, construct empty
    block.reset(keyId);
  }
  
  /**
   * Saves the block to the block file.
   * 
   * @param block the block to save
   */
  private void saveBlock(RecordBlock block) {
    assert block.isDirty();
    try {
      // The block reports its index in the file, and 16777215, the largest 24-bit value, means it
      // has none yet.
      int blockIndex = block.getCount();
      if (blockIndex == 16777215) {
        // block not stored yet: place it at the end of the file and record its index
        blockIndex = (int)(this.blockFile.getLength() / 3084L);
        // With a 6168-byte file the new block gets index 2, and the key-to-index pair is stored so
        // loadBlock can find it later.
        ByteCodec.writeInt24(block.getHeaderCount(), this.keyBuffer.data, 0);
        ByteCodec.writeInt24(blockIndex, this.keyBytes, 0);
        headerStore.putWithBuffer(this.keyBuffer, this.keyBytes);
      }
      assert (blockIndex & ~0x00FFFFFF) == 0 : blockIndex;
      this.blockFile.seek(blockOffset(blockIndex));
      block.save(this.blockFile, blockIndex);
      assert (this.blockFile.getLength() % 3084L) == 0 : this.blockFile.getLength();
    } catch (IOException e) { }
  }

  /**
   * Bits above 31 are dropped, so 0x12345 gives key 0x123 (291), while slotIndex gives 0x45 (69).
   */
  private static int keyBucket(long positionId) {
    return (int)(positionId >>> 8 & 0x00FFFFFF);
  }
  
  private static long blockOffset(int blockIndex) {
    return ((long)blockIndex) * 3084L;
  }
  
  private static int slotIndex(long positionId) {
    return (int)(positionId & 255);
  }
  
  /**
   * A one-bit value ANDed with itself minus one gives zero: 8 & 7 is 0, while 12 & 11 is 8.
   */
  private static boolean isPowerOfTwo(int value) {
    return (value & value - 1) == 0;
  }
  
  /**
   * The data-file buffer grows with the expected record count; 50000 falls in the second band and
   * gets 2 MiB.
   */
  private static int dataBufferSize(long numArticles) {
    if (numArticles < 10000) {
      return 1024 * 1024; // 1mb
    } else if (numArticles < 100000) {
      return 2048 * 1024; // 2mb
    } else if (numArticles < 1000000) {
      return 5120 * 1024; // 5mb
    }
    return 10240 * 1024;
  }
  
  /**
   * The block file uses the same banding with higher thresholds; 5000000 gets 2 MiB.
   */
  private static int indexBufferSize(long numArticles) {
    if (numArticles < 1000000) {
      return 1024 * 1024; // 1mb
    } else if (numArticles < 10000000) {
      return 2048 * 1024; // 2mb
    }
    return 4096 * 1024;
  }
  
}
